/*
 * Hosts the layout's GSImplQaView: it takes the LiveStreamingViewModel from the host activity,
 * shared with the sibling fragments, and initView passes that view to the constructor's Player
 * through setGSQaView; initData and startObserve do nothing.
 */
package com.app.yitong.ui.fragment

import com.app.yitong.R
import com.app.yitong.ui.base.BaseVMFragment
import com.app.yitong.view.GSImplQaView
import com.app.yitong.vm.LiveStreamingViewModel
import com.gensee.player.Player
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class LiveStreamingIntroFragment(private val mPlayer: Player) :
    BaseVMFragment<LiveStreamingViewModel>() {
    override fun initVM(): LiveStreamingViewModel {
        return getSharedViewModel(from = { activity as ViewModelStoreOwner })
    }

    override fun initView() {
        (requireView().findViewById<GSImplQaView>(R.id.imQaView)).also {
            mPlayer.setGSQaView(it)
        }
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_live_streaming_intro
    }

    override fun initData() {
    }

    override fun startObserve() {
    }
}
