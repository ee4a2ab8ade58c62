/*
 * The fragment counterpart of BaseVMActivity. Here the view model and its observers are set up in
 * onCreate, so recreating the fragment's view does not run them again.
 */
package com.app.yitong.ui.base

import android.os.Bundle
import com.app.yitong.vm.base.BaseViewModel

abstract class BaseVMFragment<VM : BaseViewModel> : BaseFragment() {

    /**
     * Available from onCreate onward; reading it earlier throws.
     */
    lateinit var mViewModel: VM

    /**
     * 观察者只注册一次，先于 initView/initData（首次可见时）发起请求
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = initVM()
        startObserve()
    }

    abstract fun initVM(): VM

    abstract fun startObserve()
}
