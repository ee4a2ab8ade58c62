/*
 * Shows live-stream chat by giving the layout's imChatView to the Player passed into the
 * constructor, and shares LiveStreamingViewModel with the host activity through Koin's
 * getSharedViewModel; observing and data loading do nothing.
 */
package com.app.yitong.ui.fragment

import com.app.yitong.R
import com.app.yitong.ui.base.BaseVMFragment
import com.app.yitong.vm.LiveStreamingViewModel
import com.gensee.player.Player
import kotlinx.android.synthetic.main.fragment_live_streaming_chat.*
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class LiveStreamingChatFragment(private val mPlayer: Player) :
    BaseVMFragment<LiveStreamingViewModel>() {

    override fun setLayoutResId() = R.layout.fragment_live_streaming_chat

    override fun initView() {
        mPlayer.setGSChatView(imChatView)
    }

    override fun initVM(): LiveStreamingViewModel =
        getSharedViewModel()

    override fun startObserve() {

    }

    override fun initData() {

    }
}
