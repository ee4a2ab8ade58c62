/*
 * Base for the app's view models. launchUI starts a coroutine on Dispatchers.Main in
 * viewModelScope, so blocking work inside the block has to switch dispatcher itself.
 */
package com.app.yitong.vm.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {

    /**
     * 在主线程运行，随 ViewModel 清除而取消
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch(Dispatchers.Main, block = block)
}
