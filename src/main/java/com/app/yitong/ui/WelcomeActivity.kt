/*
 * Startup screen that decides where the app goes on launch. initView closes a duplicate copy that
 * is not the root of its task, then checks the stored "Policy" flag and either shows
 * ProtocolDialog or calls goMain; a Boolean later posted on Constants.protocol_refresh also leads
 * to goMain or closes the screen. After a 3-second delay, goMain sends a logged-out user to
 * LoginActivity, and a logged-in user either to SelectEduProjectActivity or into a token request.
 * The two observers chain the calls: token success calls getInfo, and info success opens
 * MainActivity. Any error from either call shows a toast and logs out.
 */
package com.app.yitong.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.data.db.CollegeConverter
import com.app.yitong.data.db.UserCase
import com.app.yitong.ext.apiDomain
import com.app.yitong.ext.h5Url
import com.app.yitong.ext.loginState
import com.app.yitong.ext.majorLevel
import com.app.yitong.ext.majorName
import com.app.yitong.ext.majorStatus
import com.app.yitong.ext.orgName
import com.app.yitong.ui.base.BaseVMActivity
import com.app.yitong.ui.dialog.ProtocolDialog
import com.app.yitong.util.LogoutUtils
import com.app.yitong.vm.WelcomeViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ThreadUtils
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Describe: 欢迎界面
 */

class WelcomeActivity : BaseVMActivity<WelcomeViewModel>() {

    override fun initVM(): WelcomeViewModel = getViewModel()

    override fun initData() {
        // A true value runs the same path as an already-set "Policy" flag. A false value closes
        // the screen without navigating anywhere.
        LiveEventBus.get(Constants.protocol_refresh, Boolean::class.java)
            .observe(this, Observer {
                if (it) {
                    goMain()
                } else {
                    finish()
                }
            })
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Returning before initPolicy means a second copy started on top of an existing task never
        // runs the delayed navigation.
        if (!isTaskRoot) {
            finish()
            return
        }
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init()
        initPolicy()
    }

    /**
     * The branches below are separate ifs, not else-ifs, so a single status object can trigger
     * several of them.
     */
    override fun startObserve() {
        //token授权状态
        mViewModel.mTokenStatus.observe(this, Observer {
            //显示LoadingDialog
            if (it.showLoading) {
                showProgressDialog("正在加载中")
            } else {
                dismissProgressDialog()
            }

            //结束状态
            if (it.showEnd) {
                // Token success restores needToken and chains the info request; navigation happens
                // only in the mInfoStatus observer.
                dismissProgressDialog()
                Constants.needToken = true
                mViewModel.getInfo()
            }

            //失败
            if (null != it.showError) {
                // Failure also restores needToken, so it never stays false after the request ends.
                Constants.needToken = true
                dismissProgressDialog()
                showToast(it.showError ?: "")
                LogoutUtils.logOut()
            }

            // A 401 code logs out whether or not an error message came with it.
            if (null != it.errorCode && 401 == it.errorCode) {
                LogoutUtils.logOut()
            }
        })

        //获取信息
        mViewModel.mInfoStatus.observe(this, Observer {

            //显示LoadingDialog
            if (it.showLoading) {
                showProgressDialog("正在加载中")
            } else {
                dismissProgressDialog()
            }

            //结束状态
            if (it.showEnd) {
                dismissProgressDialog()
                //调整主页面
                ActivityUtils.startActivity(MainActivity::class.java)
                finish()
            }

            //失败
            if (null != it.showError) {
                dismissProgressDialog()
                showToast(it.showError ?: "")
                LogoutUtils.logOut()
            }

            if (null != it.errorCode && 401 == it.errorCode) {
                LogoutUtils.logOut()
            }
        })
    }

    override fun setLayoutId(): Int = R.layout.activity_welcome

    private fun initPolicy() {
        // SPUtils returns false for a missing key, so on first launch the dialog is shown.
        if (!SPUtils.getInstance().getBoolean("Policy")) {
            ProtocolDialog().cancelableOnTouchOutside(false).showInActivity(this)
        } else {
            goMain()
        }
    }

    private fun goMain() {
        // The delayed block runs on the UI thread, keeping the welcome screen visible for at least
        // 3000 ms before any navigation.
        ThreadUtils.runOnUiThreadDelayed({
            if (loginState) {
                // A null or empty stored college string is treated as an invalid session and logs
                // the user out.
                UserCase().getUserCollegeList().observe(this, Observer {
                    if (it.isNullOrEmpty()) {
                        //退出登录
                        LogoutUtils.logOut()
                    } else {
                        val list = CollegeConverter().stringToObject(it)
                        // When the converted list is null or empty, no branch runs and the screen
                        // stays open.
                        if (!list.isNullOrEmpty()) {
                            // The direct token path needs exactly one college with exactly one
                            // major. For example, one college with two majors, or with none, goes
                            // to the selection page, as do two colleges.
                            if (list.size > 1) {
                                //School:进入选择页面
                                majorStatus = true
                                SelectEduProjectActivity.startActivity(this, 1)
                                finish()
                            } else {
                                val userCollege = list[0]
                                val majorList = userCollege.majorList
                                if (majorList.isNullOrEmpty()) {
                                    //School:进入选择页面
                                    majorStatus = true
                                    SelectEduProjectActivity.startActivity(this, 1)
                                    finish()
                                } else if (majorList.size == 1) {
                                    //College 获取token
                                    val userMajor = majorList[0]
                                    // Each stored value is replaced only when the new one is
                                    // non-blank, so blank fields keep what was stored before.
                                    if (!userCollege.apiDomain.isNullOrEmpty()) {
                                        apiDomain = userCollege.apiDomain
                                    }
                                    if (!userCollege.orgName.isNullOrEmpty()) {
                                        orgName = userCollege.orgName
                                    }
                                    if (!userMajor.majorLevel.isNullOrEmpty()) {
                                        majorLevel = userMajor.majorLevel
                                    }
                                    if (!userMajor.majorName.isNullOrEmpty()) {
                                        majorName = userMajor.majorName
                                    }
                                    if (!userMajor.h5Url.isNullOrEmpty()) {
                                        h5Url = userMajor.h5Url
                                    }
                                    majorStatus = false
                                    // Registers the stored domain (the college's, or the earlier
                                    // one when it is blank) under "apiDomain" before getToken
                                    // runs, so the token request can be routed to that domain.
                                    RetrofitUrlManager.getInstance()
                                        .putDomain("apiDomain", apiDomain)
                                    // Stays false only while the token request runs; the
                                    // mTokenStatus observer sets it back to true on success or
                                    // failure.
                                    Constants.needToken = false
                                    // The result arrives in mTokenStatus, whose observer continues
                                    // the chain.
                                    mViewModel.getToken(
                                        userCollege.userId,
                                        userMajor.studentEnrollId
                                    )
                                } else {
                                    //School:进入选择页面
                                    majorStatus = true
                                    SelectEduProjectActivity.startActivity(this, 1)
                                    finish()
                                }
                            }
                        }
                    }
                })
            } else {
                // A logged-out user goes straight to login, and the welcome screen is closed.
                ActivityUtils.startActivity(LoginActivity::class.java)
                finish()
            }
        }, 3000)
    }
}
