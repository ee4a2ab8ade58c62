/*
 * Drives a password reset screen in which four text fields each keep a filled flag, and the reset
 * button is enabled only while all four are true. Tapping the code label asks the view model for
 * an SMS code using the account field. The countdown Timer built on that tap starts only once the
 * code LiveData reports completion. The reset button checks the password locally, passes it
 * through RSAUtils.encrypt with Constants.key and hands all four values to the view model, whose
 * LiveData closes the screen on success.
 */
package com.app.yitong.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer

import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.ui.base.BaseVMActivity
import com.app.yitong.util.ListModel
import com.app.yitong.util.PasswordUtil
import com.app.yitong.util.RSAUtils
import com.app.yitong.vm.ForgetPassWordViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.xw.repo.XEditText

import kotlinx.android.synthetic.main.activity_forget_password.*

import org.koin.androidx.viewmodel.ext.android.getViewModel

class ForgetPassWordActivity : BaseVMActivity<ForgetPassWordViewModel>() {
    companion object {
        /**
         * Stores the type under the "Type" key that mType reads back; only 1 and 2 get a title in
         * initView, and any other value leaves the title bar text untouched.
         */
        fun startActivity(context: Context, type: Int) {
            val intent = Intent(context, ForgetPassWordActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("Type", type)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * Each flag tracks whether its field is non-empty and changes only in afterTextChanged, so a
     * field never typed into counts as empty.
     */
    private var isFullAccount: Boolean = false
    private var isFullPassWord: Boolean = false
    private var isFullCode: Boolean = false
    private var isFullPhone: Boolean = false
    /**
     * Null when the intent has no extras; a Bundle without the key yields 0 from getInt, which
     * matches neither title branch.
     */
    private val mType by lazy {
        intent.extras?.getInt("Type")
    }

    override fun initVM(): ForgetPassWordViewModel = getViewModel()
    override fun initData() {}

    override fun setLayoutId(): Int {
        return R.layout.activity_forget_password
    }

    override fun initView(savedInstanceState: Bundle?) {
        if (mType != null && mType == 1) {
            titleBar.centerTextView.text = "忘记密码"
        } else if (mType != null && mType == 2) {
            titleBar.centerTextView.text = "修改密码"
        }

        // action 2 is the left (back) button of the title bar
        titleBar.setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }


        etAccount.setOnXTextChangeListener(object : XEditText.OnXTextChangeListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Recomputes the reset button from all four flags on every edit, so clearing any one
            // field disables it again.
            override fun afterTextChanged(s: Editable?) {
                isFullAccount = s != null && s.isNotEmpty()
                sbReset.isEnabled = isFullAccount && isFullPassWord && isFullPhone && isFullCode
            }
        })
        etPhone.setOnXTextChangeListener(object : XEditText.OnXTextChangeListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                isFullPhone = s != null && s.isNotEmpty()
                sbReset.isEnabled = isFullAccount && isFullPassWord && isFullPhone && isFullCode
            }
        })
        etCode.setOnXTextChangeListener(object : XEditText.OnXTextChangeListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                isFullCode = s != null && s.isNotEmpty()
                sbReset.isEnabled = isFullAccount && isFullPassWord && isFullPhone && isFullCode
            }
        })
        etPassWord.setOnXTextChangeListener(object : XEditText.OnXTextChangeListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                isFullPassWord = s != null && s.isNotEmpty()
                sbReset.isEnabled = isFullAccount && isFullPassWord && isFullPhone && isFullCode
            }
        })
        tvGetCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The label text doubles as state: during a countdown onTick replaces it, so taps
                // are ignored until onFinish restores this exact string.
                if (tvGetCode.text.toString() == "获取验证码") {
                    if(!isFullAccount)
                    {
                        Toast.makeText(this@ForgetPassWordActivity,"请输入账号",Toast.LENGTH_SHORT).show()
                    }else{
                        // The timer is only built here; the mCodeModel observer starts it when the
                        // send reports showEnd, so a failed send never begins the countdown.
                        timer = Timer(60000, 1000)
                        val phone: String = etAccount.textEx
                        mViewModel.getSmsCode(phone)
                    }
                }
            }
        })
        sbReset.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The length range is inclusive: a 7-character password is rejected and an
                // 18-character one passes, provided PasswordUtil.checkPassword also accepts it.
                if (PasswordUtil.checkPassword(etPassWord.textEx) && etPassWord.textEx.length in 8..18) {
                    val userName: String = etAccount.textEx
                    val passWord: String = RSAUtils.encrypt(
                        Constants.key,
                        etPassWord.textEx
                    )
                    val code: String = etCode.textEx
                    val phoneNum: String = etPhone.textEx
                    mViewModel.forgetPassword(userName, passWord, code, phoneNum)
                }else{
                    showToast("密码必须为8~18位，字符、数字和符号中的任意两种组合")
                }

            }
        })

    }

    private var timer: Timer? = null

    /**
     * Inner class so its callbacks can reach tvGetCode and the activity's timer field.
     */
    inner class Timer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so with 59,400 ms left the label shows 59.
            tvGetCode.text = (millisUntilFinished / 1000).toString() + "秒后重新获取"
        }

        override fun onFinish() {
            // Drops the activity's reference before the idle label comes back, so a later showEnd
            // starts nothing unless a new tap builds another Timer.
            timer?.cancel()
            timer = null
            tvGetCode.text = "获取验证码"
        }
    }

    override fun startObserve() {
        // Each emission goes through three independent checks, so one model can hide the dialog
        // and also show a success or error toast.
        mViewModel.mCodeModel.observe(this, Observer<ListModel<Int>> { model ->
            if (model.showLoading) {
                showProgressDialog("正在发送中")
            } else {
                dismissProgressDialog()
            }
            if (model.showEnd) {
                dismissProgressDialog()
                showToast("发送短信成功，请注意查收")
                // Starts the countdown built by the last tap; if the reference is null, nothing
                // happens.
                timer?.start()
            }
            if (model.showError != null) {
                dismissProgressDialog()
                model.showError?.let { showToast(it) }
            }
        })
        mViewModel.mChangeModel.observe(this, Observer<ListModel<Int>> { model ->
            if (model.showLoading) {
                showProgressDialog("正在修改中")
            } else {
                dismissProgressDialog()
            }
            if (model.showEnd) {
                dismissProgressDialog()
                showToast("修改密码成功")
                // Success closes the screen, and onDestroy then cancels any running countdown.
                finish()
            }
            if (model.showError != null) {
                dismissProgressDialog()
                model.showError?.let { showToast(it) }
            }
        })
    }

    /**
     * Cancelling stops pending ticks so they no longer write to tvGetCode after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (timer != null) {
            timer?.cancel()
        }
        timer = null

    }
}
