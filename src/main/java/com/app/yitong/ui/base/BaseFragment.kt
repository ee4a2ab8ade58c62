/*
 * Base fragment that inflates the layout from setLayoutResId, then holds back initView and
 * initData until the first onResume at which the fragment is not hidden. The isLoaded flag stops
 * that setup from running again, and onDestroyView clears it so a recreated view is set up again.
 * Toast helpers forward to SmartToast, and one LoadingDialog is built lazily and reused.
 */
package com.app.yitong.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.coder.zzq.smartshow.dialog.LoadingDialog
import com.coder.zzq.smartshow.toast.SmartToast

abstract class BaseFragment : Fragment() {

    /**
     * Assigned in onCreateView, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRootView: View
    private var isLoaded = false
    private var mLoadingDialog: LoadingDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mRootView = inflater.inflate(setLayoutResId(), container, false)
        return mRootView
    }

    override fun onResume() {
        super.onResume()
        // onHiddenChanged is not handled, so a fragment that is hidden at resume time is set up
        // only at a later onResume.
        if (!isLoaded && !isHidden) {
            onFragmentFirstVisible()
            isLoaded = true
        }
    }

    protected open fun onFragmentFirstVisible() {
        initView()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resetting the flag makes the next view instance run initView and initData again on its
        // next visible resume.
        isLoaded = false
    }

    abstract fun setLayoutResId(): Int

    abstract fun initView()

    abstract fun initData()

    protected fun showToast(str: String) {
        SmartToast.showInCenter(str)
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
     * The message applies only when the dialog is first built, and later calls show the dialog
     * with that first message.
     */
    fun showProgressDialog(message: String? = "正在加载中...") {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog()
                .large()
                .withMsg(true)
                .message(message)
        }
        // The dialog is attached through the fragment rather than its activity.
        mLoadingDialog!!.showInFragment(this)
    }

    /**
     * Does nothing if the dialog was never created or is already dismissed.
     */
    fun dismissProgressDialog() {
        mLoadingDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }
}
