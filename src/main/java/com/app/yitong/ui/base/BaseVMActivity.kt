/*
 * Adds a view model to BaseActivity. Subclasses supply it through initVM and register their
 * LiveData observers in startObserve, and both run inside initActivity.
 */
package com.app.yitong.ui.base

import android.os.Bundle
import com.app.yitong.vm.base.BaseViewModel

abstract class BaseVMActivity<VM : BaseViewModel> : BaseActivity() {

    /**
     * Set in initActivity; reading it in a field initializer throws because it is lateinit.
     */
    lateinit var mViewModel: VM

    override fun initActivity(savedInstanceState: Bundle?) {
        mViewModel = initVM()
        // 先注册观察者，再由 initView/initData 发起请求
        startObserve()
        super.initActivity(savedInstanceState)
    }

    abstract fun initVM(): VM

    abstract fun startObserve()
}
