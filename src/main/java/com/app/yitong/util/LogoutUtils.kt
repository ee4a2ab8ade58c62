/*
 * Ends the user's session: optionally flags a login timeout in MMKV, resets the login state and
 * removes stored session values through extension helpers, clears user records on a background
 * coroutine, then shows LoginActivity and finishes every other activity.
 */
package com.app.yitong.util

import com.app.yitong.app.Constants
import com.app.yitong.data.db.UserCase
import com.app.yitong.data.db.UserInfoCase
import com.app.yitong.ext.removeApiDomain
import com.app.yitong.ext.removeH5Url
import com.app.yitong.ext.removeMajorLevel
import com.app.yitong.ext.removeMajorName
import com.app.yitong.ext.removeMajorStatus
import com.app.yitong.ext.removeOrgName
import com.app.yitong.ext.removeToken
import com.app.yitong.ext.removeUserName
import com.app.yitong.ext.setLoginState
import com.app.yitong.ui.LoginActivity
import com.blankj.utilcode.util.ActivityUtils
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LogoutUtils {
    companion object {
        fun logOut(timedOut: Boolean=true) {
            // The timeout flag is set only when timedOut is true, which is the default; the clearing
            // steps below run either way.
            if (timedOut){
                MMKV.defaultMMKV().putBoolean(Constants.login_timeout, true)
            }
            setLoginState(false)
            removeToken()
            removeApiDomain()
            removeOrgName()
            removeMajorLevel()
            removeMajorName()
            removeH5Url()
            removeMajorStatus()
            removeUserName()
            // GlobalScope ties the clearing to no screen, so finishing the activities below does
            // not cancel it; it runs alongside the navigation, so LoginActivity may appear before
            // the records are cleared.
            GlobalScope.launch(Dispatchers.IO) {
                val userCase = UserCase()
                userCase.clearUser()
                val userInfoCase = UserInfoCase()
                userInfoCase.clearUserInfo()
            }
            ActivityUtils.startActivity(LoginActivity::class.java)
            // Runs after LoginActivity is started, so that activity is kept while all others are
            // closed.
            ActivityUtils.finishOtherActivities(LoginActivity::class.java)
        }

    }
}
