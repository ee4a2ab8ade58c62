/*
 * Base activity that applies appTheme, sets the layout from setLayoutId, and then runs
 * initActivity, which by default calls initView and then initData. Subclasses can override
 * initActivity to change that sequence. The toast and tip helpers forward to SmartToast, and a
 * single LoadingDialog is built on first use and reused afterwards.
 */
package com.app.yitong.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.app.yitong.ext.appTheme
import com.coder.zzq.smartshow.dialog.LoadingDialog
import com.coder.zzq.smartshow.toast.SmartToast

abstract class BaseActivity : AppCompatActivity() {

    private var mLoadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick it up.
        setTheme(appTheme)
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        initActivity(savedInstanceState)
    }

    protected open fun initActivity(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initData()
    }

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    fun showToast(str: String) {
        SmartToast.showInCenter(str)
    }

    protected fun showLongToast(str: String) {
        SmartToast.showLong(str)
    }

    protected fun showInfoTip(str: String) {
        SmartToast.info(str)
    }

    protected fun showSuccessTip(str: String) {
        SmartToast.success(str)
    }

    protected fun showErrorTip(str: String) {
        SmartToast.error(str)
    }

    protected fun showWarningTip(str: String) {
        SmartToast.warning(str)
    }

    protected fun showFailTip(str: String) {
        SmartToast.fail(str)
    }

    protected fun showCompleteTip(str: String) {
        SmartToast.complete(str)
    }

    /**
     * The message only takes effect when the dialog is first built, and later calls reuse the
     * first message.
     */
    fun showProgressDialog(message: String? = "正在加载中...") {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog()
                .large()
                .withMsg(true)
                .message(message)
        }
        mLoadingDialog!!.showInActivity(this)
    }

    /**
     * Does nothing if the dialog was never created or is not showing.
     */
    fun dismissProgressDialog() {
        mLoadingDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }
}
