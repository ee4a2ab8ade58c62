/*
 * Shows the document view of a live session: the view model comes from the host activity, so
 * sibling fragments share it, and initView passes the layout's GSDocViewGx to the Player handed in
 * through the constructor.
 */
package com.app.yitong.ui.fragment

import com.app.yitong.R
import com.app.yitong.ui.base.BaseVMFragment
import com.app.yitong.vm.LiveStreamingViewModel
import com.gensee.player.Player
import com.gensee.view.GSDocViewGx
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class LiveStreamingDocFragment(private val mPlayer: Player) :
    BaseVMFragment<LiveStreamingViewModel>() {

    override fun initVM(): LiveStreamingViewModel {
        return getSharedViewModel(from = { activity as ViewModelStoreOwner })
    }

    override fun initView() {
        (requireView().findViewById<GSDocViewGx>(R.id.imGlDocView)).also {
            mPlayer.setGSDocViewGx(it)
        }
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_live_streaming_doc
    }

    override fun initData() {
    }

    override fun startObserve() {
    }

    override fun onDestroy() {
        // After the base teardown, the same view is looked up through mRootView and destroyed; the
        // safe call skips destroy when the lookup finds nothing.
        super.onDestroy()
        (mRootView.findViewById<GSDocViewGx>(R.id.imGlDocView))?.destroy()
    }
}
