/*
 * Holds live-streaming state in two lazily created LiveData fields that observers watch.
 */
package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.LiveStreamingBean
import com.app.yitong.data.repository.LiveStreamingRepository
import com.app.yitong.vm.base.BaseViewModel

class LiveStreamingViewModel(private val liveStreamingRepository: LiveStreamingRepository) : BaseViewModel() {

    /**
     * Starts as false, so observers get a definite value before any join result.
     */
    val mJoinSuccess: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    val mLiveStreamingBean: MutableLiveData<LiveStreamingBean> by lazy { MutableLiveData() }

}
