package com.app.yitong.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.widget.Toast
import androidx.lifecycle.Observer
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.ui.base.BaseVMActivity
import com.app.yitong.util.PasswordUtil
import com.app.yitong.util.RSAUtils
import com.app.yitong.vm.BindPhoneViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.xw.repo.XEditText
import kotlinx.android.synthetic.main.activity_bind_phone.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Activity that takes a phone number, an SMS code and a password, asks BindPhoneViewModel to send
 * the code and then to bind the account, and reacts to the view model's LiveData results in
 * startObserve.
 */
class BindPhoneActivity : BaseVMActivity<BindPhoneViewModel>() {

    /**
     * Read lazily from the "Account" extra that startActivity writes; it is null if the activity
     * was started without that extra.
     */
    private val mAccount by lazy {
        intent.extras?.getString("Account")
    }

    /**
     * Read from the "UserId" extra that startActivity writes; the confirm handler passes it to
     * bindUserInfo with a non-null assertion.
     */
    private val mUserId by lazy {
        intent.extras?.getString("UserId")
    }

    /* 输入框输入完整的标识 */
    private var isFullPhone = false
    private var isFullCode = false
    private var isFullPassWord = false

    /**
     * Countdown for the resend label. A tap on the label creates it, but it only starts once the
     * view model reports a successful send. It is cleared in onFinish and onDestroy.
     */
    private var timer: Timer? = null

    /**
     * Inner class, so it can reach the activity's tvGetCode and the timer field.
     */
    inner class Timer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            timer?.cancel()
            timer = null
            // This exact label re-enables sending, because the click handler compares the text
            // against it.
            tvGetCode.text = "获取验证码"
        }

        override fun onTick(millisUntilFinished: Long) {
            // millisUntilFinished is the remaining milliseconds, so 59000 shows "59秒后重新获取".
            tvGetCode.text = "${millisUntilFinished / 1000}秒后重新获取"
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_bind_phone
    }

    override fun initView(savedInstanceState: Bundle?) {

        titleBar.setListener { v, action, extra ->
            when (action) {
                // left back button
                CommonTitleBar.ACTION_LEFT_BUTTON -> finish()
            }
        }

        etPhone.setOnXTextChangeListener(object : XEditText.OnXTextChangeListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                isFullPhone = !s.isNullOrEmpty()

                // All three listeners compute the same conjunction, so the confirm button is
                // enabled only while every field is non-empty, whichever field changed last.
                sbSure.isEnabled = isFullPassWord && isFullPhone && isFullCode

            }
        })

        etCode.setOnXTextChangeListener(object : XEditText.OnXTextChangeListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                isFullCode = !s.isNullOrEmpty()

                sbSure.isEnabled = isFullPassWord && isFullPhone && isFullCode
            }
        })

        etPassWord.setOnXTextChangeListener(object : XEditText.OnXTextChangeListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                isFullPassWord = !s.isNullOrEmpty()
                sbSure.isEnabled = isFullPassWord && isFullPhone && isFullCode
            }
        })

        tvGetCode.setOnClickListener {
            // During the countdown the label shows the remaining seconds instead, so taps then do
            // nothing.
            if (tvGetCode.text.toString() == "获取验证码") {
                if (!isFullPhone) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // Runs 60 000 ms with 1 000 ms ticks. It is not started here, so if the send fails
                // the label stays unchanged and the next tap builds a new timer.
                timer = Timer(60 * 1000, 1000)
                // The phone number is RSA-encrypted with Constants.key before it is sent.
                mViewModel.sendSmsCodeByPhone(RSAUtils.encrypt(Constants.key, etPhone.textEx))
            }
        }

        sbSure.setOnClickListener {
            // The password must pass PasswordUtil and be 8 to 18 characters long, inclusive. For
            // example, a 7-character or a 19-character password shows the toast and nothing is
            // sent.
            if (!PasswordUtil.checkPassword(etPassWord.textEx) || etPassWord.textEx.length !in 8..18) {
                showToast("密码必须为8~18位，字符、数字和符号中的任意两种组合")
                return@setOnClickListener
            }

            // Only the password is encrypted here; the code and the phone number go as typed.
            mViewModel.bindUserInfo(mUserId!!, RSAUtils.encrypt(Constants.key, etPassWord.textEx), etCode.textEx, etPhone.textEx)

        }
    }

    override fun initData() {


    }

    override fun startObserve() {
        mViewModel.also { viewModel ->
            viewModel.mSmsCodeStatus.observe(this@BindPhoneActivity, Observer {
                // Each emitted state may set loading, end and error independently. A state without
                // loading closes any open dialog before the end and error branches run.
                if (it.showLoading) showProgressDialog("正在发送中") else dismissProgressDialog()
                if (it.showEnd) {
                    dismissProgressDialog()
                    showToast("发送短信成功，请注意查收")
                    // The countdown starts only after the send is confirmed, using the timer
                    // created at the tap.
                    timer?.start()
                }
                it.showError?.let { showError ->
                    dismissProgressDialog()
                    showToast(showError)
                }
            })

            viewModel.mBindStatus.observe(this@BindPhoneActivity, Observer {
                if (it.showLoading) showProgressDialog("正在绑定") else dismissProgressDialog()
                if (it.showEnd) {
                    dismissProgressDialog()
                    showToast("绑定成功")
                    // A successful bind closes this screen.
                    finish()
                }
                it.showError?.let { showError ->
                    dismissProgressDialog()
                    showToast(showError)
                }
            })

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further onTick calls that would write to the views of a destroyed
        // activity.
        timer?.cancel()
        timer = null
    }

    companion object {
        /**
         * Builds the intent with the two extras that mAccount and mUserId read. The context only
         * builds the Intent; ActivityUtils performs the launch.
         */
        fun startActivity(context: Context, account: String, userId: String) {
            val intent = Intent(context, BindPhoneActivity::class.java)
            val bundle = Bundle()
            bundle.putString("Account", account)
            bundle.putString("UserId", userId)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }


    /**
     * Resolves BindPhoneViewModel through Koin's getViewModel.
     */
    override fun initVM() = getViewModel<BindPhoneViewModel>()


}
