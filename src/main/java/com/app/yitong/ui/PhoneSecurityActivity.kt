/*
 * Runs the SMS-code step of a login. It reads the account and password from the launching intent,
 * requests a code on entry and allows a new request only after a 60-second countdown. Submitting
 * the code calls smsLogin, and a reply with state "0" leads into initEdu. With one college holding
 * one major, initEdu stores that profile and requests a token; the token's end triggers getInfo,
 * and getInfo's end opens MainActivity. Every other college layout opens SelectEduProjectActivity.
 * Constants.needToken is false while the token request runs and is set back to true when it ends
 * or fails.
 */
package com.app.yitong.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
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
import com.app.yitong.vm.PhoneSecurityViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.xw.repo.XEditText
import kotlinx.android.synthetic.main.activity_phone_security.*
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PhoneSecurityActivity : BaseVMActivity<PhoneSecurityViewModel>() {

    /**
     * Holds the running countdown, or null when there is none; onFinish and onDestroy both reset
     * it to null.
     */
    private var timer: Timer? = null //倒计时
    /**
     * True whenever the code field holds at least one character; it mirrors the enabled state of
     * sbSure.
     */
    private var isFullCode = false //验证码是否已填写

    /**
     * Read from the extras that the companion startActivity puts in. Later calls use !!, so they
     * throw if the key is missing.
     */
    private val mAccount by lazy {
        intent.extras?.getString("Account")
    }
    private val mPassWord by lazy {
        intent.extras?.getString("PassWord")
    }

    override fun setLayoutId(): Int = R.layout.activity_phone_security

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.setListener { _, action, _ ->
            when (action) {
                //左侧返回按钮
                CommonTitleBar.ACTION_LEFT_BUTTON -> {
                    finish()
                }
            }
        }

        etCode.setOnXTextChangeListener(object : XEditText.OnXTextChangeListener {
            override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Any non-empty text enables the confirm button, and clearing the field disables it
            // again.
            override fun afterTextChanged(s: Editable?) {
                isFullCode = s != null && s.isNotEmpty()
                sbSure.isEnabled = isFullCode
            }

        })

        // The label doubles as the countdown state. While Timer ticks it shows the remaining
        // seconds, so taps during the countdown do nothing.
        tvGetCode.setOnClickListener {
            //获取验证码 开始计时
            if (tvGetCode.text.toString() == "获取验证码") {
                // The timer is only built here. The SMS observer starts it when showEnd arrives,
                // so a failed send leaves the label unchanged. The countdown lasts 60000 ms with a
                // tick every 1000 ms.
                timer = Timer((60 * 1000).toLong(), (1 * 1000).toLong())
                mViewModel.getAccountSmsCode(mAccount!!)
            }
        }

        sbSure.setOnClickListener {
            //获取验证码
            val code = etCode.textEx
            //短信验证码登录
            mViewModel.smsLogin(mAccount!!, mPassWord!!, code)
        }

    }

    override fun initVM(): PhoneSecurityViewModel = getViewModel()

    override fun initData() {
        // Entering the screen sends the first code automatically, in the same way as a tap on
        // tvGetCode.
        timer = Timer((60 * 1000).toLong(), (1 * 1000).toLong())
        mViewModel.getAccountSmsCode(mAccount!!)
    }

    /**
     * 监听数据
     */
    override fun startObserve() {
        // Each observer first shows or hides the progress dialog from showLoading. It then handles
        // the end, success or error fields of the same model.
        mViewModel.getMSmsCodeStatus().observe(this, Observer { model ->
            when {
                model.showLoading -> {
                    showProgressDialog("正在发送中")

                }

                else -> {
                    dismissProgressDialog()
                }
            }
            if (model.showEnd) {
                dismissProgressDialog()
                showToast("发送短信成功，请注意查收")
                timer?.start()
            }
            model.showError?.let {
                dismissProgressDialog()
                showToast(it)
            }
        })

        mViewModel.getMLoginStatus().observe(this, Observer { model ->
            when {
                model.showLoading -> {
                    showProgressDialog("正在登录中")

                }
                else -> {
                    dismissProgressDialog()
                }
            }

            model.showSuccess?.let {
                dismissProgressDialog()
                // Only state "0" counts as a login. Any other state closes the dialog without a
                // toast and without navigating away.
                if (it.state == "0") {
                    showToast("登录成功")
                    setLoginState(true)
                    initEdu(it)
                }
            }

            model.showError?.let {
                dismissProgressDialog()
                showToast(it)
            }

        })

        // The token step is reached only from initEdu, which sets needToken to false before the
        // request.
        mViewModel.getMTokenStatus().observe(this, Observer { model ->
            when {
                model.showLoading -> {
                    showProgressDialog("正在加载中")

                }
                else -> {
                    dismissProgressDialog()
                }
            }

            if (model.showEnd) {
                dismissProgressDialog()
                Constants.needToken = true
                // User info is fetched only after the token request ends; its showEnd is what
                // opens the main screen.
                mViewModel.getInfo()
            }

            model.showError?.let {
                Constants.needToken = true
                dismissProgressDialog()
                showToast(it)
            }
        })

        mViewModel.getMInfoStatus().observe(this, Observer { model ->
            when {
                model.showLoading -> {
                    showProgressDialog("正在加载中")

                }
                else -> {
                    dismissProgressDialog()
                }
            }

            if (model.showEnd) {
                dismissProgressDialog()
                ActivityUtils.startActivity(MainActivity::class.java)
                // LoginActivity is closed together with this screen, so Back from MainActivity
                // does not return to either login page.
                ActivityUtils.finishActivity(LoginActivity::class.java)
                this.finish()
            }


            model.showError?.let {
                dismissProgressDialog()
                showToast(it)
            }

            // A 401 error code logs the user out, in addition to the error toast above.
            model.errorCode?.let {
                //处理未登录事件
                if (it == 401) {
                    LogoutUtils.logOut()
                }
            }
        })
    }


    /**
     * Inner class, so it can update tvGetCode and reset the activity's timer field. With 42500 ms
     * remaining, integer division gives 42, and the label shows "42秒后重新获取".
     */
    inner class Timer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            tvGetCode.text = "${millisUntilFinished / 1000}秒后重新获取"
        }

        override fun onFinish() {
            // Clearing the field and restoring the exact label text lets the next tap build a new
            // Timer.
            timer?.cancel()
            timer = null
            tvGetCode.text = "获取验证码"
        }

    }

    companion object {
        /**
         * The bundle keys must match the ones mViewModel reads lazily in mAccount and mPassWord.
         */
        fun startActivity(context: Context, account: String, passWord: String) {
            val intent = Intent(context, PhoneSecurityActivity::class.java)
            val bundle = Bundle()
            bundle.putString("Account", account)
            bundle.putString("PassWord", passWord)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any remaining ticks once the activity is destroyed, so onTick no longer writes to
        // its view.
        timer?.cancel()
        timer = null
    }

    /**
     * 从登录信息中解析教务专业信息是若只有一个专业则直接进入主页 否则进入专业列表
     */
    private fun initEdu(user: User) {
        // A null or empty college list returns here after the success toast, so the user stays on
        // this screen.
        if (user.collegeList.isNullOrEmpty()) return
        // More than one college always goes to the selection screen, whatever each college's
        // majors are.
        if (user.collegeList!!.size > 1) {
            setMajorStatus(true)
            SelectEduProjectActivity.startActivity(this,1)
            ActivityUtils.finishActivity(LoginActivity::class.java)
            this.finish()
        } else {
            val userCollege = user.collegeList!![0]
            val majorList: List<UserMajor>? = userCollege.majorList
            // Exactly one major is required. An empty, null or longer major list takes the
            // selection path below.
            if (!majorList.isNullOrEmpty() && majorList.size == 1) {
                val userMajor = majorList[0]
                // Each value is stored only when it is non-empty, so a blank field keeps whatever
                // was saved before.
                userCollege.apiDomain.let {
                    if (!it.isNullOrEmpty()) {
                        setApiDomain(it)
                    }
                }
                userCollege.orgName.let {
                    if (!it.isNullOrEmpty()) {
                        setOrgName(it)
                    }
                }
                userMajor.majorLevel.let {
                    if (!it.isNullOrEmpty()) {
                        setMajorLevel(it)
                    }
                }
                userMajor.majorName.let {
                    if (!it.isNullOrEmpty()) {
                        setMajorName(it)
                    }
                }
                userMajor.h5Url.let {
                    if (!it.isNullOrEmpty()) {
                        setH5Url(it)
                    }
                }
                // The false flag marks a single known major. needToken is then cleared before
                // getToken is called with this college's userId and the major's studentEnrollId.
                setMajorStatus(false)
                //设置项目接口地址（为空时跳过，保留之前的地址）
                if (!userCollege.apiDomain.isNullOrEmpty()) {
                    // Registers the domain under the name "apiDomain", so RetrofitUrlManager sends
                    // requests tagged with that name to the host of this college.
                    RetrofitUrlManager.getInstance().putDomain("apiDomain", userCollege.apiDomain)
                }
                //更新标识
                Constants.needToken = false
                //获取token
                mViewModel.getToken(userCollege.userId, userMajor.studentEnrollId)
            } else {
                setMajorStatus(true)
                SelectEduProjectActivity.startActivity(this,1)
                ActivityUtils.finishActivity(LoginActivity::class.java)
                this.finish()
            }
        }
    }


}
