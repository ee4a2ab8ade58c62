/*
 * Runs the course video screen, with catalogue, comment and note tabs below the player, and keeps
 * the learner's video progress in step with the server. Events posted on LiveEventBus (choosing an
 * activity, leaving, saving, replaying) call the view model's getVideoActInfo and
 * saveVideoProgress. A loaded result flows through startObserve into initVideoInfo, which sets up
 * the player. Before a save, boolean flags are set; the mSaveStatus observer reads them at
 * showEnd, so loading another video, opening another activity or finishing waits for the save to
 * end. A one-second repeating task also saves during playback, and all of this is skipped while
 * the intro clip plays (playAd).
 */
package com.app.yitong.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.VideoInfoBean
import com.app.yitong.data.bean.body.ActInfo
import com.app.yitong.ext.getApiDomain
import com.app.yitong.ui.adapter.AppViewPagerAdapter
import com.app.yitong.ui.base.BaseVMActivity
import com.app.yitong.ui.dialog.LearnUpdateDialog
import com.app.yitong.ui.fragment.CourseCatalogueFragment
import com.app.yitong.ui.fragment.CourseCommentFragment
import com.app.yitong.ui.fragment.CourseNoteFragment
import com.app.yitong.util.ListModel
import com.app.yitong.util.LogoutUtils
import com.app.yitong.vm.CourseDetailViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.GSYSampleADVideoPlayer
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_course_detail.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * @describe 课程详情
 */
class CourseDetailActivity : BaseVMActivity<CourseDetailViewModel>() {
    companion object {
        /**
         * Puts the three ids into extras under the keys the lazy fields read back; ActivityUtils
         * starts the intent, so context is used only to build it.
         */
        fun startActivity(
            context: Context,
            termCourseId: String,
            actId: String,
            studentChooseId: String
        ) {
            val intent = Intent(context, CourseDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putString("TermCourseId", termCourseId)
            bundle.putString("ActId", actId)
            bundle.putString("StudentChooseId", studentChooseId)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * Read lazily from the intent on first use; a missing extra gives null, which is passed on
     * unchanged to the fragments and view model.
     */
    private val mTermCourseId by lazy {
        intent.extras?.getString("TermCourseId");
    }
    private val mStudentChooseId by lazy {
        intent.extras?.getString("StudentChooseId");
    }
    private val mActId by lazy {
        intent.extras?.getString("ActId");
    }

    private val mFragmentList: MutableList<Fragment> = ArrayList()

    /**
     * Assigned in initView and cancelled in onDestroy.
     */
    private lateinit var mTimeTask: TimeTask
    /**
     * Counts one-second ticks while the main video plays; every 60th tick triggers a save and
     * resets it to 0.
     */
    private var mTaskCount: Int = 0
    /**
     * Milliseconds from the player's duration, set in onPrepared only for the main video; saves
     * divide by 1000, so 125400 becomes 125 seconds.
     */
    private var videoTotalTime = 0

    /**
     * Last loaded video info, kept so onAutoComplete can start the main video after the intro clip
     * ends.
     */
    private lateinit var mVideoInfoBean: VideoInfoBean
    private var actInfo: ActInfo? = null
    private var orientationUtils: OrientationUtils? = null
    /**
     * True only while the current video is unfinished (progress other than "100"); gates saving
     * before a switch and the leave dialog on back.
     */
    private var isNeedSave = false
    /**
     * Set by goOtherAct after the player is released, so the next video choice rebuilds the
     * orientation helper through initPlayer.
     */
    private var isCheckOtherAct = false
    /**
     * When true, the save observer finishes the activity once the save ends.
     */
    private var isBack = false
    /**
     * When true, the save observer opens the non-video activity in actInfo once the save ends.
     */
    private var isGoOtherAct = false
    /**
     * When true, the save observer loads the video in actInfo once the save ends.
     */
    private var isNeedOtherAct = false
    /**
     * Index of the first tab selected; nothing in this class changes it from 0.
     */
    private var tag: Int = 0
    /**
     * Only while true does a save show and hide the progress dialog; cleared when the save ends or
     * fails.
     */
    private var isComplete = false
    /**
     * True from the start of the intro clip until it completes; most handlers return early while
     * it is set.
     */
    private var playAd = false

    override fun initVM(): CourseDetailViewModel = getViewModel()

    override fun initData() {

    }

    override fun setLayoutId(): Int = R.layout.activity_course_detail

    override fun initView(state: Bundle?) {
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init()
        initPlayer()

        // All three pages get the same ids, and their order here is the tab order.
        mFragmentList.add(CourseCatalogueFragment.newInstance(mTermCourseId, mStudentChooseId, mActId))
        mFragmentList.add(CourseCommentFragment.newInstance(mTermCourseId, mStudentChooseId, mActId))
        mFragmentList.add(CourseNoteFragment.newInstance(mTermCourseId, mStudentChooseId, mActId))

        viewPager.adapter = AppViewPagerAdapter(this, mFragmentList)
        val pagerDelegate = ViewPager2Delegate(viewPager, tabLayout)
        tabLayout.setupViewPager(pagerDelegate)
        // Both calls move the tab layout and pager to the tab at index tag.
        pagerDelegate.onPageSelected(tag)
        pagerDelegate.onSetCurrentItem(0, tag)

        // Handles a tap on a catalogue activity; type 1 is a video, any other type goes to
        // goOtherAct.
        LiveEventBus.get(Constants.act_click, ActInfo::class.java)
            .observe(this, object : Observer<ActInfo> {
                override fun onChanged(model: ActInfo) {
                    if (playAd) return

                    videoPlayer.setDoneDismiss()
                    when (model.actType) {
                        1 -> {
                            videoPlayer.canPlay = true
                            // A prior goOtherAct released the player and its orientation helper,
                            // so both are set up again before reuse.
                            if (isCheckOtherAct) {
                                initPlayer()
                                isCheckOtherAct = false
                            }
                            //上个章节保存记录
                            if (isNeedSave) {
                                // Saves under the previous actInfo's id, since actInfo is replaced
                                // only after this call; the new video loads at showEnd through
                                // isNeedOtherAct. A position of 95300 ms is sent as 95.
                                mViewModel.saveVideoProgress(
                                    actInfo?.actId,
                                    mStudentChooseId,
                                    videoPlayer.currentPositionWhenPlaying / 1000,
                                    videoTotalTime / 1000
                                )
                                actInfo = model
                                isNeedOtherAct = true
                            } else {
                                actInfo = model
                                isNeedOtherAct = false
                                mViewModel.getVideoActInfo(model.actId, mStudentChooseId)
                            }
                        }
                        else -> {
                            // Other activity types save the current video first when needed and
                            // open the new activity only at showEnd.
                            if (isNeedSave) {
                                isGoOtherAct = true
                                mViewModel.saveVideoProgress(
                                    actInfo?.actId,
                                    mStudentChooseId,
                                    videoPlayer.currentPositionWhenPlaying / 1000,
                                    videoTotalTime / 1000
                                )
                                actInfo = model
                            } else {
                                actInfo = model
                                goOtherAct()
                            }
                        }
                    }
                }
            })

        LiveEventBus.get(Constants.update_video, Boolean::class.java)
            .observe(this, object : Observer<Boolean> {
                override fun onChanged(model: Boolean) {
                    if (playAd) return

                    // Only the leave dialog's confirm posts this: isBack makes the save observer
                    // finish the activity after the save.
                    isBack = true
                    // Makes the save show a progress dialog until it ends.
                    isComplete = true
                    mViewModel.saveVideoProgress(
                        actInfo?.actId,
                        mStudentChooseId,
                        videoPlayer.currentPositionWhenPlaying / 1000,
                        videoTotalTime / 1000
                    )
                }
            })
        // A plain save with no flags of its own, so at showEnd only the catalogue refresh and any
        // flags already pending take effect.
        LiveEventBus.get(Constants.update_video_bar, Boolean::class.java)
            .observe(this, object : Observer<Boolean> {
                override fun onChanged(model: Boolean) {
                    if (playAd) return

                    mViewModel.saveVideoProgress(
                        actInfo?.actId,
                        mStudentChooseId,
                        videoPlayer.currentPositionWhenPlaying / 1000,
                        videoTotalTime / 1000
                    )
                }
            })

        LiveEventBus.get(Constants.video_replay, Boolean::class.java)
            .observe(this, object : Observer<Boolean> {
                override fun onChanged(model: Boolean) {
                    if (playAd) return

                    videoPlayer.startPlayLogic()
                }
            })

        mTimeTask = TimeTask()
        // Runs TimeTask every second on a fixed pool of size 8; cancelled in onDestroy.
        ThreadUtils.executeByFixedAtFixRate(8, mTimeTask, 1, TimeUnit.SECONDS)
    }

    override fun startObserve() {
        // Shows a loading dialog while fetching, hands a successful result to initVideoInfo and
        // shows error text as a toast.
        mViewModel.mVideoActInfoStatus.observe(this, object : Observer<ListModel<VideoInfoBean>> {
            override fun onChanged(model: ListModel<VideoInfoBean>) {
                if (model.showLoading) {
                    showProgressDialog("正在加载")
                } else {
                    dismissProgressDialog()
                }
                //获取成功
                model.showSuccess?.apply {
                    dismissProgressDialog()
                    initVideoInfo(this)
                }
                model.showError?.apply {
                    dismissProgressDialog()
                    showToast(this)
                }
                // A 401 error code logs the user out.
                if (model.errorCode == 401) LogoutUtils.logOut()
            }
        })
        mViewModel.mSaveStatus.observe(this, object : Observer<ListModel<Int>> {
            override fun onChanged(model: ListModel<Int>) {
                // The save dialog appears only for saves that set isComplete; periodic and bar
                // saves run without it.
                if (isComplete) {
                    if (model.showLoading) {
                        showProgressDialog("正在保存")
                    } else {
                        dismissProgressDialog()
                    }
                }
                // Actions queued by the flags run here, in order: finish, load the pending video,
                // then open the pending non-video activity; each flag is cleared after use.
                if (model.showEnd) {
                    if (isComplete) {
                        dismissProgressDialog()
                        isComplete = false
                    }
                    if (isBack) {
                        finish()
                    }
                    if (isNeedOtherAct) {
                        mViewModel.getVideoActInfo(actInfo?.actId, mStudentChooseId)
                        isNeedOtherAct = false
                    }
                    if (isGoOtherAct) {
                        goOtherAct()
                        isGoOtherAct = false
                    }
                    // Every finished save asks the catalogue to reload so shown progress updates.
                    LiveEventBus.get(Constants.refresh_catalogue, Boolean::class.java).post(true)
                }

                // A failed save clears only the dialog state; the isBack, isNeedOtherAct and
                // isGoOtherAct flags stay as they were.
                if (model.showError != null) {
                    if (isComplete) {
                        dismissProgressDialog()
                        isComplete = false
                    }
                }

                if (model.errorCode == 401) LogoutUtils.logOut()
            }
        })
    }

    /**
     * Pauses and resumes the player together with the activity.
     */
    override fun onPause() {
        videoPlayer.onVideoPause()
        super.onPause()
    }

    override fun onResume() {
        videoPlayer.onVideoResume()
        super.onResume()
    }

    /**
     * Releases the player, the orientation listener and the periodic save task together with the
     * activity.
     */
    override fun onDestroy() {
        ThreadUtils.cancel(mTimeTask)
        videoPlayer.release()
        orientationUtils?.releaseListener()
        orientationUtils = null
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes the new configuration and orientation helper to the player so it can switch in
        // and out of full screen.
        videoPlayer.onConfigurationChanged(
            this,
            newConfig,
            orientationUtils,
            true,
            true
        )
    }

    override fun onBackPressed() {
        // Returns to portrait first; if the player was in full-screen window mode, leaving that
        // consumes the back press.
        orientationUtils?.backToProtVideo()
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed while progress must be saved; during the intro clip it is consumed with
        // no dialog, so the user cannot leave.
        if (keyCode == KeyEvent.KEYCODE_BACK && isNeedSave) {
            // Leaving waits for the dialog's confirm, which sets isBack.
            if (!playAd) updateDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 初始化课程详情
     */
    private fun initVideoInfo(videoInfo: VideoInfoBean) {
        mVideoInfoBean = videoInfo
        //播放广告
        if (!videoInfo.videoTitleUrl.isNullOrEmpty() && videoInfo.progress.isNullOrEmpty()) {
            playAd = true
            // Each video request carries the API domain as its Referer header.
            val referer = getApiDomain()
            val header = LinkedHashMap<String, String>()
            header["Referer"] = referer
            val list: ArrayList<GSYSampleADVideoPlayer.GSYADVideoModel> = ArrayList()
            list.add(
                GSYSampleADVideoPlayer.GSYADVideoModel(
                    videoInfo.videoTitleUrl,
                    " ",
                    GSYSampleADVideoPlayer.GSYADVideoModel.TYPE_AD
                )
            )
            // A one-item list, so the player plays just the intro clip.
            videoPlayer.setAdUp(list, false, 0, null, header)
            videoPlayer.setShowPauseCover(false)
            videoPlayer.startPlayLogic()
            return
        }

        //播放视频
        playAd = false
        // A finished video can be seeked freely and is never saved again.
        if (videoInfo.progress == "100") {
            videoPlayer.seekAble = true
            isNeedSave = false
        } else {
            if (videoInfo.mustTime > 0) {
                // Seeking stays off until the saved position passes mustTime: videoTime 300 with
                // mustTime 600 gives false, 700 gives true.
                videoPlayer.seekAble = videoInfo.videoTime > videoInfo.mustTime
            } else {
                videoPlayer.seekAble = true
            }
            isNeedSave = true
            // videoTime is in seconds and the player takes milliseconds, so 300 resumes at 300000.
            videoPlayer.setSeekOnStart(videoInfo.videoTime * 1000L)
        }

        val referer = getApiDomain()
        val header = LinkedHashMap<String, String>()
        header["Referer"] = referer
        val list: ArrayList<GSYSampleADVideoPlayer.GSYADVideoModel> = ArrayList()
        list.add(
            GSYSampleADVideoPlayer.GSYADVideoModel(
                videoInfo.videoUrl,
                actInfo?.actName,
                GSYSampleADVideoPlayer.GSYADVideoModel.TYPE_NORMAL
            )
        )
        videoPlayer.setAdUp(list, false, 0, null, header)
        videoPlayer.setShowPauseCover(false)
        videoPlayer.startPlayLogic()
    }

    private fun updateDialog() {
        // Pauses playback and shows a dialog that can't be cancelled by tapping outside or by
        // back, so leaving waits for its answer.
        videoPlayer.onVideoPause()
        LearnUpdateDialog("您正在学习中，是否离开学习？").cancelable(false)
            .cancelableOnTouchOutside(false)
            .showInActivity(this)
    }

    private fun goOtherAct() {
        // Stops playback and frees the player before opening another activity; isCheckOtherAct
        // makes the next video choice rebuild it.
        videoPlayer.canPlay = false
        videoPlayer.release()
        orientationUtils?.releaseListener()
        orientationUtils = null

        isCheckOtherAct = true
        // Type 2 opens a reader, 3 a web page built from the ids, 4 shows a toast; any other type
        // only releases the player.
        when (actInfo?.actType) {
            2 -> ReadingActivity.startActivity(
                this,
                actInfo?.actId,
                mStudentChooseId,
                actInfo?.actName
            )
            3 -> {
                CustomWebActivity.startActivity(
                    this,
                    "https://h5.course.example/#/pages/learn/hometask/index?actId=${actInfo?.actId}&termCourseId=${mTermCourseId}&studentChooseId=${mStudentChooseId}"
                )
            }
            4 -> showToast("该学习类型暂不支持")
        }
    }

    /**
     * 初始化播放器
     */
    private fun initPlayer() {
        // A new orientation helper for each setup; auto-rotation and following system rotation are
        // both turned off.
        orientationUtils = OrientationUtils(this, videoPlayer)

        orientationUtils!!.isEnable = false

        orientationUtils!!.setRotateWithSystem(false)

        videoPlayer.setIsTouchWiget(true)

        videoPlayer.setRotateViewAuto(false)

        videoPlayer.isLockLand = false

        videoPlayer.setShowFullAnimation(false)

        videoPlayer.setNeedShowWifiTip(true)

        videoPlayer.setNeedLockFull(false)

        videoPlayer.backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // In landscape the back button only returns to portrait; in portrait it asks
                // before leaving unfinished, unsaved progress.
                if (ScreenUtils.isLandscape()) {
                    orientationUtils?.backToProtVideo()
                } else if (ScreenUtils.isPortrait()) {
                    if (isNeedSave && !playAd) {
                        updateDialog()
                    } else {
                        finish()
                    }
                }
            }
        })

        videoPlayer.fullscreenButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sets orientation from the click, then opens the player in a full-screen window.
                orientationUtils?.resolveByClick()
                videoPlayer.startWindowFullscreen(this@CourseDetailActivity, true, true)
            }
        })

        videoPlayer.setVideoAllCallBack(object : GSYSampleCallBack() {
            override fun onPrepared(url: String?, vararg objects: Any?) {
                super.onPrepared(url, *objects)
                // The done marker and total time apply only to the main video, so an intro clip
                // never sets videoTotalTime.
                if (playAd) {
                    videoPlayer.isNeedShowDone = false
                } else {
                    videoPlayer.isNeedShowDone = true
                    videoTotalTime = videoPlayer.duration
                }
            }

            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                super.onAutoComplete(url, *objects)
                if (ScreenUtils.isLandscape()) {
                    orientationUtils?.backToProtVideo()
                }
                // When the main video finishes, progress is saved as the full length, so 600000 ms
                // is sent as 600 and 600.
                if (isNeedSave && !playAd) {
                    isComplete = true
                    mViewModel.saveVideoProgress(
                        actInfo?.actId,
                        mStudentChooseId,
                        videoTotalTime / 1000,
                        videoTotalTime / 1000
                    )
                } else {
                    // Reached when the intro clip ends, or when a video that needs no saving ends;
                    // it sets up and starts the main video the same way initVideoInfo does.
                    playAd = false
                    if (mVideoInfoBean.progress == "100") {
                        videoPlayer.seekAble = true
                        isNeedSave = false
                    } else {
                        if (mVideoInfoBean.mustTime > 0) {
                            videoPlayer.seekAble = mVideoInfoBean.videoTime > mVideoInfoBean.mustTime
                        } else {
                            videoPlayer.seekAble = true
                        }
                        isNeedSave = true
                        videoPlayer.setSeekOnStart(mVideoInfoBean.videoTime * 1000L)
                    }

                    val referer = getApiDomain()
                    val header = LinkedHashMap<String, String>()
                    header["Referer"] = referer
                    val list: ArrayList<GSYSampleADVideoPlayer.GSYADVideoModel> = ArrayList()
                    list.add(
                        GSYSampleADVideoPlayer.GSYADVideoModel(
                            mVideoInfoBean.videoUrl,
                            actInfo?.actName,
                            GSYSampleADVideoPlayer.GSYADVideoModel.TYPE_NORMAL
                        )
                    )
                    videoPlayer.setAdUp(list, false, 0, null, header)
                    videoPlayer.setShowPauseCover(false)
                    videoPlayer.startPlayLogic()
                }
            }

            override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                super.onQuitFullscreen(url, *objects)
                // Leaving full screen always goes back to portrait.
                orientationUtils?.backToProtVideo()
            }

            override fun onPlayError(url: String?, vararg objects: Any?) {
                super.onPlayError(url, *objects)
                // Playback errors only show a tip; no save or flag changes happen.
                showErrorTip("视频播放出错了，请重新点击")
            }
        })
    }

    /**
     * doInBackground does no work; the tick logic is in onSuccess, which reads the player and view
     * model.
     */
    inner class TimeTask : ThreadUtils.SimpleTask<Int>() {
        override fun doInBackground(): Int {
            return 0
        }

        override fun onSuccess(result: Int) {
            // Ticks count only while the main video plays, so 60 ticks are about a minute of real
            // playback.
            if (videoPlayer.isInPlayingState() && !playAd) {
                mTaskCount++
                if (mTaskCount >= 60) {
                    mTaskCount = 0
                    mViewModel.saveVideoProgress(
                        actInfo?.actId,
                        mStudentChooseId,
                        videoPlayer.currentPositionWhenPlaying / 1000,
                        videoTotalTime / 1000
                    )
                }
            }
        }
    }
}
