/*
 * Gives the live-session controls: three SuperButtons toggle the Player's video and audio and
 * raise or lower a hand. The buttons start unselected, and startObserve enables them only while
 * the shared view model's mJoinSuccess is true. Raising the hand starts a Runnable, kept in
 * handRun, that counts down on the button label and calls handDown when it runs out; handDown is
 * also the path for lowering it by tap.
 */
package com.app.yitong.ui.fragment

import com.allen.library.SuperButton
import com.app.yitong.R
import com.app.yitong.ext.clickWithTrigger
import com.app.yitong.ui.base.BaseVMFragment
import com.app.yitong.vm.LiveStreamingViewModel
import com.gensee.player.Player
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class LiveStreamingOtherFragment(val mPlayer: Player) :
    BaseVMFragment<LiveStreamingViewModel>() {

    var handRun: Runnable? = null

    override fun initVM(): LiveStreamingViewModel {
        return getSharedViewModel(from = { activity as ViewModelStoreOwner })
    }


    override fun initView() {
        // Each button's selected flag is the toggle state the click handlers flip and read, so all
        // three start as off.
        requireView().findViewById<SuperButton>(R.id.sbVideo).isSelected = false
        requireView().findViewById<SuperButton>(R.id.sbAudio).isSelected = false
        requireView().findViewById<SuperButton>(R.id.sbHand).isSelected = false

        this.requireView().findViewById<SuperButton>(R.id.sbVideo)?.clickWithTrigger {
            it?.let {
                val btn = it as SuperButton
                btn.isSelected = !btn.isSelected
                btn.text = if (btn.isSelected) "打开视频" else "关闭视频"
                // The new selected flag goes straight to the Player, so label, flag and video
                // setting change together.
                mPlayer.videoSet(btn.isSelected)
            }

        }
        this.requireView().findViewById<SuperButton>(R.id.sbAudio)?.clickWithTrigger {
            it?.let {
                val btn = it as SuperButton
                btn.isSelected = !btn.isSelected
                btn.text = if (btn.isSelected) "打开音频" else "关闭音频"
                mPlayer.audioSet(btn.isSelected)
            }
        }
        this.requireView().findViewById<SuperButton>(R.id.sbHand)?.clickWithTrigger {
            it?.let {
                val btn = it as SuperButton
                // Cancels any countdown still queued on the button before either branch, so a
                // fresh raise never runs two countdowns and lowering by tap stops the old one.
                if (handRun != null) {
                    btn.removeCallbacks(handRun)
                }
                if (!btn.isSelected) {
                    mPlayer.handUp(true, null)
                    btn.isSelected = true
                    // Counts down once per second, then lowers the hand
                    handRun = object : Runnable {
                        // Example: the first run shows 60 and leaves 59; the run that shows 0
                        // leaves -1 and calls handDown, so the hand drops about 60 seconds after
                        // the first, immediate tick.
                        var time: Int = 60

                        override fun run() {
                            // Ends with the fragment's view, so a tick left after it is destroyed
                            // never lowers the hand on a view that is gone.
                            if (view == null) return
                            btn.text = "举手($time)"
                            time--
                            if (time < 0) {
                                handDown()
                            } else {
                                btn.postDelayed(this, 1000)
                            }
                        }
                    }
                    btn.post(handRun)
                } else {
                    handDown()
                }
            }
        }
    }

    /**
     * Puts the hand button back to its plain label and unselected state and tells the Player the
     * hand is down; it does not cancel handRun itself.
     */
    fun handDown() {
        this.requireView().findViewById<SuperButton>(R.id.sbHand).text = "举手"
        mPlayer.handUp(false, null)
        requireView().findViewById<SuperButton>(R.id.sbHand).isSelected = false
    }

    override fun startObserve() {
        mViewModel.mJoinSuccess.observe(this) {
            requireView().findViewById<SuperButton>(R.id.sbVideo).isEnabled = it
            requireView().findViewById<SuperButton>(R.id.sbAudio).isEnabled = it
            requireView().findViewById<SuperButton>(R.id.sbHand).isEnabled = it

            requireView().findViewById<SuperButton>(R.id.sbVideo).alpha = if (it) 1f else 0.4f
            requireView().findViewById<SuperButton>(R.id.sbAudio).alpha = if (it) 1f else 0.4f
            requireView().findViewById<SuperButton>(R.id.sbHand).alpha = if (it) 1f else 0.4f
        }
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_live_streaming_other
    }

    override fun initData() {
    }

}
