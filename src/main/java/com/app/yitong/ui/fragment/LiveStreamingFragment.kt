/*
 * Shows the video of a live session: it takes the LiveStreamingViewModel from the host activity,
 * shared with the sibling fragments, and initView passes the layout's GSGPUVideoView to the
 * constructor's Player; initData and startObserve do nothing.
 */
package com.app.yitong.ui.fragment

import com.app.yitong.R
import com.app.yitong.ui.base.BaseVMFragment
import com.app.yitong.vm.LiveStreamingViewModel
import com.gensee.player.Player
import com.gensee.view.GSGPUVideoView
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class LiveStreamingFragment(private val mPlayer: Player) :
    BaseVMFragment<LiveStreamingViewModel>() {

    override fun initVM(): LiveStreamingViewModel {
        return getSharedViewModel(from = { activity as ViewModelStoreOwner })
    }

    override fun initView() {
        (requireView().findViewById<GSGPUVideoView>(R.id.videoView)).also {
            mPlayer.setGSVideoView(it)
        }
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_live_streaming
    }

    override fun initData() {
    }


    override fun startObserve() {
    }
}
