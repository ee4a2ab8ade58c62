/*
 * Plays a recorded video whose URL and title arrive as intent extras, with a two-tab pager below
 * the player. The companion startActivity packs those extras, and initView sets up the status bar,
 * the player and the pager in that order. initPlayer turns off sensor rotation, wires the back and
 * fullscreen buttons and the playback callbacks, adds a Referer header and starts playback. The
 * lifecycle overrides pass pause, resume, release and configuration changes on to the player.
 * orientationUtils is created in initPlayer, shared by the button handlers, callbacks and back
 * handling, and cleared in onDestroy.
 */
package com.app.yitong.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.app.yitong.R
import com.app.yitong.ext.getApiDomain
import com.app.yitong.ui.adapter.AppViewPagerAdapter
import com.app.yitong.ui.base.BaseActivity
import com.app.yitong.ui.fragment.RecordChatFragment
import com.app.yitong.ui.fragment.RecordNumberFragment
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.gyf.immersionbar.ImmersionBar
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import kotlinx.android.synthetic.main.activity_record_play.*

class RecordPlayActivity : BaseActivity() {
    private var orientationUtils: OrientationUtils? = null
    // Nothing in this class assigns it, so it stays 0 and the pager opens on the first tab, the
    // chat fragment.
    private var tag = 0
    // Null when there are no extras or no such key; the value then goes to setUp unchanged.
    private val mVideoUrl by lazy {
        intent.extras?.getString("VideoUrl")
    }
    private val mTitle by lazy {
        intent.extras?.getString("Title")
    }
    private val mFragmentList = mutableListOf<Fragment>()

    override fun setLayoutId(): Int {
        return R.layout.activity_record_play
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .statusBarColor(R.color.white) // 状态栏颜色
            .statusBarDarkFont(true)// 深色字体
            .init()
        initPlayer()
        mFragmentList.add(RecordChatFragment())
        mFragmentList.add(RecordNumberFragment())
        viewPager.adapter = AppViewPagerAdapter(this, mFragmentList)
        val delegate = ViewPager2Delegate(viewPager, tabLayout)
        tabLayout.setupViewPager(delegate)
        // Both calls take tag, so the tab indicator and the pager start on the same page.
        delegate.onPageSelected(tag)
        delegate.onSetCurrentItem(0, tag)
    }

    override fun onPause() {
        videoPlayer.onVideoPause()
        super.onPause()
    }

    override fun onResume() {
        videoPlayer.onVideoResume()
        super.onResume()
    }

    // The player is released first; the orientation listener is then dropped and the field set to
    // null so later null-checked calls skip it.
    override fun onDestroy() {
        videoPlayer.release()
        if (orientationUtils != null) {
            orientationUtils!!.releaseListener()
            orientationUtils = null
        }
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // As with startWindowFullscreen, the two flags ask the player to hide the action bar and
        // status bar while it adjusts to the new configuration.
        videoPlayer.onConfigurationChanged(
            this,
            newConfig,
            orientationUtils,
            true,
            true
        )
    }

    // The screen first turns back to portrait. If the player was in window fullscreen,
    // backFromWindowFull returns true and the press is used up; otherwise the activity finishes.
    override fun onBackPressed() {
        if (orientationUtils != null) {
            orientationUtils!!.backToProtVideo()
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    private fun initPlayer() {
        orientationUtils = OrientationUtils(this, videoPlayer)
        //初始化不打开外部的旋转
        orientationUtils!!.isEnable = false
        orientationUtils?.isRotateWithSystem = false

        //是否开启自动旋转
        videoPlayer.isRotateViewAuto = false
        videoPlayer.isShowFullAnimation = false

        //是否可以滑动界面改变进度，声音等
        videoPlayer.setIsTouchWiget(true)

        videoPlayer.setLockLand(false)

        videoPlayer.setNeedShowWifiTip(true) //非Wifi网络，是否显示提示

        videoPlayer.isNeedLockFull = false //是否需要锁屏全屏，一般用于重力感应旋转全屏时候 ， 锁屏的角度和重力感应旋转还原垂直于地面的角度

        // In landscape a tap only returns to portrait; only a tap in portrait closes the screen.
        videoPlayer.backButton.setOnClickListener { //不是竖屏的话，直接返回竖屏状态
            if (ScreenUtils.isLandscape()) {
                orientationUtils?.backToProtVideo();
            } else if (ScreenUtils.isPortrait()) {
                finish()
            }
        }
        videoPlayer.fullscreenButton.setOnClickListener {
            //直接横屏
            orientationUtils?.resolveByClick()
            //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
            videoPlayer.startWindowFullscreen(this, true, true)
        }
        /*播放器回调*/
        videoPlayer.setVideoAllCallBack(object : GSYSampleCallBack() {
            // When playback ends while landscape, the screen returns to portrait so the tabs are
            // visible again.
            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                super.onAutoComplete(url, *objects)
                if (ScreenUtils.isLandscape()) {
                    orientationUtils?.backToProtVideo()
                }
            }

            override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                super.onQuitFullscreen(url, *objects)
                orientationUtils?.backToProtVideo()
            }

            override fun onPlayError(url: String?, vararg objects: Any?) {
                super.onPlayError(url, *objects)
                showErrorTip("视频播放出错了，请点击重试")
            }
        })

        videoPlayer.isNeedShowDone = false
        // LinkedHashMap keeps the headers in insertion order.
        val mapHeadData: MutableMap<String, String> = LinkedHashMap()
        // The API domain value, sent as the Referer header on video requests.
        val referer = getApiDomain()
        mapHeadData["Referer"] = referer
        // false turns off caching while playing, null leaves the cache path unset, and the header
        // map is sent with the request.
        videoPlayer.setUp(mVideoUrl, false, null, mapHeadData, mTitle)
        videoPlayer.setShowPauseCover(false)
        videoPlayer.startPlayLogic()
    }

    companion object {
        /**
         * The context only builds the Intent; ActivityUtils launches it.
         */
        fun startActivity(context: Context, videoUrl: String?, title: String?) {
            val intent = Intent(context, RecordPlayActivity::class.java)
            val bundle = Bundle()
            bundle.putString("VideoUrl", videoUrl)
            bundle.putString("Title", title)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }
}
