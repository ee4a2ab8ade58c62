/*
 * Runs the login screen and the chain of requests that follows a successful login. The login
 * button is enabled only while both fields hold text, and the password is RSA-encrypted before it
 * reaches the view model. Three LiveData streams fire in turn: the login result either continues
 * to education setup or opens a phone-binding or phone-security screen. When the user has exactly
 * one college with one major, its fields are stored and a token is requested, and when the token
 * stream ends the user info is loaded. When loading info ends, MainActivity opens.
 * `Constants.needToken` is set false just before the token request and set back to true when the
 * token stream ends or fails.
 */
package com.app.yitong.ui

import android.os.Bundle
import android.text.Editable
import androidx.lifecycle.Observer
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.User
import com.app.yitong.data.bean.UserMajor
import com.app.yitong.ext.setApiDomain
import com.app.yitong.ext.setH5Url
import com.app.yitong.ext.setLoginState
import com.app.yitong.ext.setMajorLevel
import com.app.yitong.ext.setMajorName
import com.app.yitong.ext.setMajorStatus
import com.app.yitong.ext.setOrgName
import com.app.yitong.ui.base.BaseVMActivity
import com.app.yitong.util.LogoutUtils
import com.app.yitong.util.RSAUtils
import com.app.yitong.vm.LoginViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mmkv.MMKV
import com.xw.repo.XEditText
import kotlinx.android.synthetic.main.activity_login.*
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 登录
 */
class LoginActivity : BaseVMActivity<LoginViewModel>() {

    override fun setLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initVM(): LoginViewModel {
        return getViewModel()
    }

    //账户输入完整
    private var isFullAccount: Boolean = false

    //密码输入完整
    private var isFullPassWord: Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this@LoginActivity).transparentStatusBar().statusBarDarkFont(true).init()
        //获取账户缓存
        val account = SPUtils.getInstance().getString("LoginAccount")
        // The text listener is attached only after this call, so the account flag is set by hand
        // here, and the button stays disabled until a password is typed as well.
        if (account.isNotEmpty()) {
            isFullAccount = true
            etAccount.setTextEx(account)
        }
        etAccount.setOnXTextChangeListener(object : XEditText.OnXTextChangeListener {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Each field updates only its own flag and then recomputes the button from both flags,
            // so clearing either field disables the button again.
            override fun afterTextChanged(s: Editable?) {
                isFullAccount = !s.isNullOrEmpty()
                sbLogin.isEnabled = (isFullAccount && isFullPassWord)
            }
        })
        etPassWord.setOnXTextChangeListener(object : XEditText.OnXTextChangeListener {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                isFullPassWord = !s.isNullOrEmpty()
                sbLogin.isEnabled = (isFullAccount && isFullPassWord)
            }
        })
        tvQuestion.setOnClickListener {
            ForgetPassWordActivity.startActivity(this@LoginActivity, 1)
        }
        sbLogin.setOnClickListener {
            // These checks repeat the button's enabling rule and stop the request from being sent
            // with an empty field.
            if (etAccount.textEx.isEmpty()) {
                showToast("请输入手机号")
                return@setOnClickListener
            }
            if (etPassWord.textEx.isEmpty()) {
                showToast("请输入密码")
                return@setOnClickListener
            }
            //缓存账户
            SPUtils.getInstance().put("LoginAccount", etAccount.textEx)
            // Only the RSA-encrypted password, encrypted with `Constants.key`, is passed to the
            // view model.
            mViewModel.login(etAccount.textEx, RSAUtils.encrypt(Constants.key, etPassWord.textEx))
        }
        //登录时超时
        if (MMKV.defaultMMKV().getBoolean(Constants.login_timeout, false)) {
            showToast("登录信息已过期，请重新登录")
            MMKV.defaultMMKV().putBoolean(Constants.login_timeout, false)
        }
    }

    override fun initData() {

    }

    override fun startObserve() {
        mViewModel.mLoginStatus.observe(this@LoginActivity, Observer {
            if (it.showLoading) {
                showProgressDialog("正在登录中")
            } else {
                dismissProgressDialog()
            }
            // The state decides the route: "0" continues to education setup, "1" opens phone
            // binding with the user id (asserted non-null), and "2" opens phone security with the
            // password encrypted again. Any other state only closes the dialog.
            it.showSuccess?.let { user ->
                dismissProgressDialog()
                //登录成功
                if (user.state == "0") {
                    showToast("登录成功")
                    //用户已登录
                    setLoginState(true)
                    //初始化教育信息
                    initEdu(user)
                } else if (user.state == "1") {
                    BindPhoneActivity.startActivity(
                        this@LoginActivity,
                        etAccount.textEx,
                        user.userId!!
                    )
                } else if (user.state == "2") {
                    PhoneSecurityActivity.startActivity(
                        this@LoginActivity, etAccount.textEx, RSAUtils.encrypt(
                            Constants.key, etPassWord.textEx
                        )
                    )
                }
            }
            it.showError?.let { error ->
                dismissProgressDialog()
                showToast(error)
            }
        })
        // Requesting user info only on `showEnd` means `getInfo` runs only after the token request
        // has finished. Both this branch and the error branch restore `needToken`.
        mViewModel.mTokenStatus.observe(this@LoginActivity, Observer {
            if (it.showLoading) {
                showProgressDialog("正在加载中")
            } else {
                dismissProgressDialog()
            }
            if (it.showEnd) {
                dismissProgressDialog()
                Constants.needToken = true
                mViewModel.getInfo()
            }
            it.showError?.let { error ->
                Constants.needToken = true
                dismissProgressDialog()
                showToast(error)
            }
        })
        mViewModel.mInfoStatus.observe(this@LoginActivity, Observer {
            if (it.showLoading) {
                showProgressDialog("正在加载中")
            } else {
                dismissProgressDialog()
            }
            // MainActivity opens only at the end of this last stream, and the login screen
            // finishes so it is not left on the back stack.
            if (it.showEnd) {
                dismissProgressDialog()
                ActivityUtils.startActivity(MainActivity::class.java)
                finish()
            }
            it.showError?.let { error ->
                dismissProgressDialog()
                showToast(error)
            }
            // A 401 code logs the user out in addition to any error toast shown above.
            it.errorCode?.let { code ->
                if (code == 401) {//登录过期
                    LogoutUtils.logOut()
                }
            }
        })
    }

    //初始化教育信息
    private fun initEdu(user: User) {
        // An empty or null college list returns without navigating, so the login screen stays open
        // after `setLoginState(true)` has already been set.
        if (user.collegeList.isNullOrEmpty()) {
            return
        }
        //学院数量不止一个
        if (user.collegeList!!.size > 1) {
            setMajorStatus(true)
            SelectEduProjectActivity.startActivity(this@LoginActivity, 1)
            finish()
            return
        }
        //学院为1
        val college = user.collegeList!![0]
        //专业为空
        if (college.majorList.isNullOrEmpty()) {
            setMajorStatus(true)
            SelectEduProjectActivity.startActivity(this@LoginActivity, 1)
            finish()
            return
        }
        //专业为1
        if (college.majorList!!.size == 1) {
            val major: UserMajor = college.majorList!![0]
            if (!college.apiDomain.isNullOrEmpty()) {
                setApiDomain(college.apiDomain!!)
            }
            if (!college.orgName.isNullOrEmpty()) {
                setOrgName(college.orgName!!)
            }
            if (!major.majorLevel.isNullOrEmpty()) {
                setMajorLevel(major.majorLevel!!)
            }
            if (!major.majorName.isNullOrEmpty()) {
                setMajorName(major.majorName!!)
            }
            if (!major.h5Url.isNullOrEmpty()) {
                setH5Url(major.h5Url!!)
            }
            // False here marks that no further college or major selection is needed.
            setMajorStatus(false)
            // Registered before getToken so requests tagged with the "apiDomain" domain name go to
            // this college's host instead of the default base URL. A blank domain is skipped like
            // the fields above, so the domain registered before stays.
            if (!college.apiDomain.isNullOrEmpty()) {
                RetrofitUrlManager.getInstance().putDomain("apiDomain", college.apiDomain)
            }
            // The flag is set false just before the token call, and only the token observer sets
            // it true again.
            Constants.needToken = false
            mViewModel.getToken(college.userId, major.studentEnrollId)
        } else {//有多个专业
            setMajorStatus(true)
            SelectEduProjectActivity.startActivity(this@LoginActivity, 1)
            finish()
            return
        }

    }


}
