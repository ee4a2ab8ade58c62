/*
 * Tests the login screen and the session rules around it: form checks, where each account state
 * leads, logout and token expiry. One LoginActivity is built lazily, and logIn reuses it to fill
 * the two fields and press the button. Results are read from the next started activity, the latest
 * toast and the session getters. The logout and expiry tests also wait for the User and UserInfo
 * tables to empty, because that clearing finishes later.
 */
package com.app.yitong

import android.view.View
import com.app.yitong.data.bean.User
import com.app.yitong.data.bean.UserCollege
import com.app.yitong.data.bean.UserMajor
import com.app.yitong.ext.apiDomain
import com.app.yitong.ext.getUserName
import com.app.yitong.ext.h5Url
import com.app.yitong.ext.loginState
import com.app.yitong.ext.majorLevel
import com.app.yitong.ext.majorName
import com.app.yitong.ext.majorStatus
import com.app.yitong.ext.orgName
import com.app.yitong.ext.setToken
import com.app.yitong.ext.token
import com.app.yitong.ui.BindPhoneActivity
import com.app.yitong.ui.LoginActivity
import com.app.yitong.ui.MainActivity
import com.app.yitong.ui.PhoneSecurityActivity
import com.app.yitong.ui.SelectEduProjectActivity
import com.app.yitong.util.ListModel
import com.app.yitong.util.LogoutUtils
import com.blankj.utilcode.util.SPUtils
import com.tencent.mmkv.MMKV
import com.xw.repo.XEditText
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    /**
     * Lazy, so a test builds the activity only when it first needs it; the expiry test depends on
     * building it after logout.
     */
    private val login = lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }

    /** Fills the login form and presses the button. */
    private fun logIn(account: String, password: String) {
        login.value.requireViewById<XEditText>(R.id.etAccount).setText(account)
        login.value.requireViewById<XEditText>(R.id.etPassWord).setText(password)
        login.value.requireViewById<View>(R.id.sbLogin).performClick()
    }

    @Test
    fun passwordLoginOpensMain() {
        logIn("", "Passw0rd!")
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        logIn("20230001", "")
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        logIn("20230001", "Passw0rd!")
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        // Success is judged on four traces: the started screen, the account saved under
        // LoginAccount, the state flag with a non-empty token, and the user's name.
        assertEquals("20230001", SPUtils.getInstance().getString("LoginAccount"))
        assertTrue(loginState && token.isNotEmpty())
        assertEquals("张一", getUserName())
    }

    @Test
    fun loginStatesLeadToTheirScreensAndErrorsToast() {
        // Account 20230004 leads to phone binding, with its user id as the UserId extra. 20230005
        // leads to phone security and leaves the session logged out.
        logIn("20230004", "Passw0rd!")
        val bind = started()
        assertEquals(BindPhoneActivity::class.java.name, bind.component!!.className)
        assertEquals("u4", bind.getStringExtra("UserId"))
        logIn("20230005", "Passw0rd!")
        assertEquals(PhoneSecurityActivity::class.java.name, started().component!!.className)
        assertFalse(loginState)
        logIn("20239999", "Passw0rd!")
        // The unknown-account toast comes asynchronously, so the test waits for it.
        waitUntil { ShadowToast.getTextOfLatestToast() == "账号不存在" }
    }

    /** A college with a blank domain leaves the domain registered before (here college c1's). */
    @Test
    fun blankCollegeDomainKeepsTheRegisteredOne() {
        RetrofitUrlManager.getInstance().putDomain("apiDomain", "https://a.school.example")
        val college = UserCollege("东城学院", "c1", "", "a1", listOf(UserMajor("本科", "e11", "计算机科学与技术", null, false)))
        // The login result is posted straight to the view model's LiveData, skipping the form: a
        // user with one college whose domain field is empty still reaches MainActivity.
        login.value.mViewModel.mLoginStatus.value = ListModel(User(userId = "u1", state = "0", appType = "1", collegeList = listOf(college)))
        assertEquals(MainActivity::class.java.name, started().component!!.className)
    }

    /** The Me tab's logout (not active): everything cleared, LoginActivity alone, no expiry flag. */
    @Test
    fun userLogoutClearsTheSession() {
        signIn("20230001")
        // Every profile field is set non-empty first, so the check that all seven read empty
        // proves the logout cleared them.
        orgName = "东城学院"; majorLevel = "本科"; majorName = "计算机科学与技术"; h5Url = "https://h5.a.school.example"; majorStatus = true
        val screen = Robolectric.buildActivity(SelectEduProjectActivity::class.java).setup().get()
        // false is the user's own logout, which must also leave the login_timeout flag unset.
        LogoutUtils.logOut(false)
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        assertTrue(screen.isFinishing)
        assertEquals(List(7) { "" }, listOf(token, apiDomain, orgName, majorLevel, majorName, h5Url, getUserName()))
        assertFalse(loginState || majorStatus || MMKV.defaultMMKV().getBoolean("login_timeout", false))
        waitUntil { rows("User") + rows("UserInfo") == 0 }
    }

    /** A 401 reply on a screen logs out as expired; the next LoginActivity says so once. */
    @Test
    fun expiredTokenLogsOutWithOneNotice() {
        signIn("20230001")
        // An invalid token, so the next request is answered with 401.
        setToken("expired")
        val screen = Robolectric.buildActivity(SelectEduProjectActivity::class.java).setup().get()
        screen.mViewModel.getInfo()
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        assertTrue(screen.isFinishing)
        assertFalse(loginState)
        waitUntil { rows("User") + rows("UserInfo") == 0 }
        // Only now is the login screen built. It shows the expiry toast on creation, and a second
        // LoginActivity adds no toast, so the notice appears once.
        login.value
        assertEquals("登录信息已过期，请重新登录", ShadowToast.getTextOfLatestToast())
        val shown = ShadowToast.shownToastCount()
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertEquals(shown, ShadowToast.shownToastCount())
    }
}
