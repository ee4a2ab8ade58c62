/*
 * A video player view that can block starting playback and dragging the progress bar, and that
 * shows a done panel with replay and next buttons when playback finishes. Replay, next and
 * progress-drag events are posted on LiveEventBus for other code to handle. When a fullscreen
 * player is built, the canPlay and seekAble flags are copied onto it.
 */
package com.app.yitong.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.jeremyliao.liveeventbus.LiveEventBus
import com.shuyu.gsyvideoplayer.video.GSYSampleADVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

class CustomVideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    GSYSampleADVideoPlayer(context, attrs) {

    /**
     * Holds the playback position at the moment of the last error, recorded before the base class
     * handles the error.
     */
    var errorTime = 0
    var canPlay = true

    // 看完视频之后是否显示提示框的
    var isNeedShowDone = true

    override fun getLayoutId(): Int {
        return R.layout.layout_custom_video_player
    }

    override fun init(context: Context?) {
        super.init(context)
        // Taps on the start icon are ignored while canPlay is false.
        findViewById<ImageView>(R.id.start).setOnClickListener {
            if (canPlay) {
                clickStartIcon()
            }
        }
        findViewById<RelativeLayout>(R.id.rlRePlay).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rlDone).visibility = View.GONE
            // Hides the done panel and posts true on video_replay; what is replayed is left to
            // whoever observes that event.
            LiveEventBus.get(Constants.video_replay, Boolean::class.java).post(true)
        }
        findViewById<RelativeLayout>(R.id.rlNext).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rlDone).visibility = View.GONE
            LiveEventBus.get(Constants.video_next, Boolean::class.java).post(true)
        }
    }

    // 可不可以拖动进度条
    var seekAble = true
        set(value) {
            // Pushes the value down to the progress bar, which refuses touches when it is false.
            findViewById<CustomVideoSeekBar>(R.id.progress).seekAble = value
            field = value
        }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        event?.run {
            // On finger up after a horizontal drag, mChangePosition is cleared when seekAble is
            // false, before the base class handles the event.
            if (this.action == MotionEvent.ACTION_UP && mChangePosition) {
                // 如果能拖动进度条
                mChangePosition = seekAble
            }
        }
        return super.onTouch(v, event)
    }

    override fun onError(what: Int, extra: Int) {
        errorTime = currentPositionWhenPlaying
        super.onError(what, extra)
    }

    override fun onAutoCompletion() {
        super.onAutoCompletion()
        if (isNeedShowDone) {
            this.hideAllWidget()
            findViewById<RelativeLayout>(R.id.rlDone).visibility = View.VISIBLE
        }
    }

    override fun startWindowFullscreen(
        context: Context?,
        actionBar: Boolean,
        statusBar: Boolean
    ): GSYBaseVideoPlayer {
        val player = super.startWindowFullscreen(context, actionBar, statusBar)
        // The returned view is a different player, so the flags are copied onto it; the cast
        // expects the base class to build another CustomVideoPlayer.
        val fullscreenPlayer = player as CustomVideoPlayer
        fullscreenPlayer.canPlay = canPlay
        fullscreenPlayer.seekAble = seekAble
        fullscreenPlayer.findViewById<CustomVideoSeekBar>(R.id.progress).seekAble = seekAble
        return fullscreenPlayer
    }

    override fun showDragProgressTextOnSeekBar(fromUser: Boolean, progress: Int) {
        super.showDragProgressTextOnSeekBar(fromUser, progress)
        LiveEventBus.get(Constants.update_video_bar, Boolean::class.java).post(true)
    }

    fun setDoneDismiss() {
        findViewById<RelativeLayout>(R.id.rlDone).visibility = View.GONE
    }
}
