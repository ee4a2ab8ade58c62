/*
 * Shows a student's view of a live class. It builds join parameters from the intent extras, joins
 * through one Player, and hands that same player to two stacked fragments and three paged tabs.
 * The activity is itself the player's listener. Its callbacks turn join, leave, error and status
 * codes into toasts or the tip banner, while join success, a kick and reconnecting go through
 * mHandler to the main thread. Teacher invites for audio (bit 1) and video (bit 2) are tracked in
 * the inviteMediaType bitmask and answered through dialogs that ask for rights before
 * acknowledging. The player is left and released in onDestroy, after pending handler work is
 * cleared.
 */
package com.app.yitong.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.app.yitong.R
import com.app.yitong.ext.clickWithTrigger
import com.app.yitong.ext.getUserName
import com.app.yitong.ui.adapter.MyFragmentPagerAdapter
import com.app.yitong.ui.base.BaseVMActivity
import com.app.yitong.ui.fragment.LiveStreamingChatFragment
import com.app.yitong.ui.fragment.LiveStreamingDocFragment
import com.app.yitong.ui.fragment.LiveStreamingFragment
import com.app.yitong.ui.fragment.LiveStreamingIntroFragment
import com.app.yitong.ui.fragment.LiveStreamingOtherFragment
import com.app.yitong.vm.LiveStreamingViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.gensee.common.ServiceType
import com.gensee.entity.BroadCastMsg
import com.gensee.entity.InitParam
import com.gensee.entity.LiveInfo
import com.gensee.entity.MedalPraiseResult
import com.gensee.entity.PayInfo
import com.gensee.entity.PingEntity
import com.gensee.entity.RewardResult
import com.gensee.player.Player
import com.gensee.routine.UserInfo
import com.gensee.taskret.OnTaskRet
import com.gensee.utils.GenseeLog
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_live_streaming.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.gensee.player.OnPlayListener

/**
 * The Player is made with the activity and shared by every fragment and by mHandler's work. The
 * activity is passed as the OnPlayListener on each join.
 */
class LiveStreamingActivity : BaseVMActivity<LiveStreamingViewModel>(), OnPlayListener {
    val mPlayer = Player()
    /**
     * Read once, on first use, from the extras that startActivity puts in; null if the page was
     * started without them.
     */
    private val mNumber: String? by lazy { intent.getStringExtra("number") }
    private val mJoinPwd: String? by lazy { intent.getStringExtra("joinPwd") }
    private var audioDialog: AlertDialog? = null
    private var videoDialog: AlertDialog? = null
    /**
     * Set true only by the SUCCESSJOIN message and set back to false in releasePlayer. It decides
     * whether back asks to confirm, whether joinLive joins or offers to leave, and whether leave
     * is called on destroy.
     */
    private var bJoinSuccess = false
    /**
     * Pages for the ViewPager2 in tab order: document, chat, intro. They are filled in initView
     * before the adapter is built.
     */
    private val mFragments: MutableList<Fragment> = ArrayList() //存放fragment

    /**
     * Replaced by getUserName in initView before it goes into the join parameters as nickName.
     */
    private var mStudentName: String = "未知学生"

    //邀请开启音视频标记，0表示未邀请音视频 1 表示已邀请音频 2 表示已邀请视频 3 表示已邀请音视频
    private var inviteMediaType = 0


    /**
     * Built in initView and kept so joinLive can join again with the same values.
     */
    private var mInitParam: InitParam? = null

    companion object {

        /**
         * Values of Message.what for mHandler. Player callbacks send them so that the handling
         * runs on the thread mHandler was made on.
         */
        const val USERINCREASE = 1
        const val USERDECREASE = 2
        const val USERUPDATE = 3
        const val SUCCESSJOIN = 4
        const val SUCCESSLEAVE = 5
        const val CACHING = 6
        const val CACHING_END = 7


        //正在重连
        const val RECONNECTING = 8

        /**
         * Puts number and joinPwd into the extras that mNumber and mJoinPwd read.
         */
        fun startActivity(
            context: Context, number: String, joinPwd: String
        ) {
            val intent = Intent(context, LiveStreamingActivity::class.java)
            val bundle = Bundle()
            bundle.putString("number", number)
            bundle.putString("joinPwd", joinPwd)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_live_streaming

    /**
     * The factory must be set before super.onCreate, because fragments saved earlier are built
     * again inside that call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragments take the player in their constructors, so those the system makes again
        // (after process death or a configuration change) are built here with this page's player.
        supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            // Any class not listed falls back to the default construction done by the superclass.
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                when (loadFragmentClass(classLoader, className)) {
                    LiveStreamingFragment::class.java -> LiveStreamingFragment(mPlayer)
                    LiveStreamingOtherFragment::class.java -> LiveStreamingOtherFragment(mPlayer)
                    LiveStreamingDocFragment::class.java -> LiveStreamingDocFragment(mPlayer)
                    LiveStreamingChatFragment::class.java -> LiveStreamingChatFragment(mPlayer)
                    LiveStreamingIntroFragment::class.java -> LiveStreamingIntroFragment(mPlayer)
                    else -> super.instantiate(classLoader, className)
                }
        }
        super.onCreate(savedInstanceState)
    }

    override fun initData() {

    }

    @SuppressLint("FragmentLiveDataObserve")
    override fun initView(savedInstanceState: Bundle?) {
        // Must run before the InitParam is built, since nickName is copied from it there.
        mStudentName = getUserName()
        //设置初始化参数
        mInitParam = InitParam().apply {
            //域名，请将此值改成为自己的域名
            domain = "school.example"
            //直播编号
            number = mNumber
            //访客口令
            joinPwd = mJoinPwd
            //学生名字
            nickName = mStudentName

            //serviceType ServiceType.WEBCAST , ServiceType.TRAINING 一定不要填错

            //服务器类型：
            serviceType = ServiceType.TRAINING

        }
        titleBar.setListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onClicked(view: View, action: Int, extra: String) {
                when (action) {
                    CommonTitleBar.ACTION_LEFT_BUTTON -> finish()
                }
            }
        })
        //1.加入直播
        mPlayer.join(this, mInitParam, this)

        //接收地址直播流
        localVideoView.setOrientation(1); //竖屏
        // The local view is set to portrait before it is handed to the player, which shows this
        // device's camera in it once the camera is opened.
        mPlayer.setLocalVideoView(localVideoView);//本地视频


        // Both fragments go into the same container. The one added later is drawn above the first.
        // A page made again gets them back from the fragment manager.
        if (savedInstanceState == null) {
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.fragment_container, LiveStreamingFragment(mPlayer));
            transaction.add(R.id.fragment_container, LiveStreamingOtherFragment(mPlayer));
            transaction.commit()
        }

        //初始化需要显示在viewpager下的fragment

        mFragments.add(LiveStreamingDocFragment(mPlayer))
        mFragments.add(LiveStreamingChatFragment(mPlayer))
        mFragments.add(LiveStreamingIntroFragment(mPlayer))

        // Users can swipe between the tabs as well as tap them.
        viewPager.isUserInputEnabled = true  //  可以手动切换
        // With the limit equal to the page count (3), all three tab fragments stay created while
        // the user switches.
        viewPager.offscreenPageLimit = mFragments.size
        viewPager.adapter = MyFragmentPagerAdapter(this, mFragments)
        // The delegate keeps the tab selection and the pager position in step both ways.
        tabLayout.setupViewPager(ViewPager2Delegate(viewPager, tabLayout))


        // Closes only the camera (type 2) and clears the video bit. Example: inviteMediaType 3
        // becomes 3 and not 2 = 1, so audio stays marked.
        btnCloseLocalVideo.clickWithTrigger {
            close(2)
            inviteMediaType = inviteMediaType and 2.inv()
        }
        // On a fresh page this posts false. The value turns true only when SUCCESSJOIN is handled.
        mViewModel.mJoinSuccess.postValue(bJoinSuccess)
    }


    /**
     * Joining again happens only if bJoinSuccess is already true at this point. joinLive then asks
     * to leave rather than join.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (bJoinSuccess) {
            joinLive(mInitParam)
        }
    }

    /**
     * 加入或者离开
     *
     * @param mInitParam 初始化参数
     */
    private fun joinLive(mInitParam: InitParam?) {
        // Nothing happens before initView has built the parameters.
        if (null == mInitParam) return

        // Not joined yet: show the tip and join with the application context. The tip is hidden
        // again by onJoin or onErr.
        if (!bJoinSuccess) {
            showTip(true, "正在玩命加入...")
            mPlayer.join(applicationContext, mInitParam, this)
        } else {
            dialogLeave()
        }
    }

    /**
     * Confirming only finishes the page. The leave and release of the player then happen in
     * onDestroy.
     */
    fun dialogLeave() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("确定离开")
        builder.setTitle("提示")
        builder.setPositiveButton(
            "确认"
        ) { dialog, which ->
            dialog.dismiss()
            finish()
        }
        builder.setNegativeButton(
            "取消"
        ) { dialog, which -> dialog.dismiss() }
        builder.create().also {
            it.setCanceledOnTouchOutside(false)
            it.show()
        }
    }

    /**
     * While joined, back asks for confirmation instead of closing at once.
     */
    override fun onBackPressed() {
        if (bJoinSuccess) {
            dialogLeave()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Pending countdowns (rollcall) and player messages stop with the page.
        mHandler.removeCallbacksAndMessages(null)
        // Runs after the handler is cleared, so no queued message can touch the player after it is
        // released.
        releasePlayer()
        super.onDestroy()
    }

    /**
     * 回收资源
     */
    private fun releasePlayer() {
        // leave is sent only after a confirmed join. release is called in every case.
        if (bJoinSuccess) {
            mPlayer.leave()
            bJoinSuccess = false
        }
        mPlayer.release(this)
    }


    /**
     * When an update with the audio bit (1) in its type says closed, the audio bit is cleared so a
     * later audio invite is shown again.
     */
    override fun startObserve() {
        mViewModel.mLiveStreamingBean.observe(this, Observer {
            if ((it.type and 1) == 1) {
                if (!it.isOpen) {
                    inviteMediaType = inviteMediaType and 1.inv()
                }
            }
        })
    }

    /**
     * Whatever thread calls, the toast is made on the main thread inside the activity's lifecycle
     * scope.
     */
    private fun showMainToast(msg: String) {
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                Toast.makeText(this@LiveStreamingActivity, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shown for leave reason 2. Confirming finishes the page.
     */
    fun dialogKicked() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("你已经被踢出")
        builder.setTitle("提示")
        builder.setPositiveButton(
            "确认"
        ) { dialog, which ->
            dialog.dismiss()
            finish()
        }
        builder.create().also {
            it.setCanceledOnTouchOutside(false)
            it.show()
        }
    }

    /**
     * Hiding always sets GONE. Showing keeps the banner visible and only swaps its text.
     */
    private fun showTip(isShow: Boolean, tip: String) {
        runOnUiThread {
            if (isShow) {
                if (rl_tip.visibility != View.VISIBLE) {
                    rl_tip.visibility = View.VISIBLE
                }
                tv_tip.text = tip
            } else {
                rl_tip.visibility = View.GONE
            }
        }
    }

    /**
     * Only result 6 changes state: it queues SUCCESSJOIN. Every other code just becomes a toast.
     * The tip is hidden whatever the result.
     */
    @SuppressLint("SetTextI18n")
    override fun onJoin(result: Int) {
        var jResult = ""
        when (result) {
            6 -> {
                jResult = "加入成功"
                mHandler.sendEmptyMessage(SUCCESSJOIN)
            }
            7 -> jResult = "正在加入"
            8 -> jResult = "连接失败"
            10 -> jResult = "连接服务器失败"
            11 -> jResult = "直播还未开始"
            12 -> jResult = "人数已满"
            else -> jResult = "加入返回错误" + result
        }
        showTip(false, "")
        showMainToast(jResult)
    }

    /**
     * User join, leave and update messages carry the UserInfo as the message object.
     */
    override fun onUserJoin(info: UserInfo?) {
        mHandler.sendMessage(mHandler.obtainMessage(USERINCREASE, info))
    }

    override fun onUserLeave(info: UserInfo?) {
        mHandler.sendMessage(mHandler.obtainMessage(USERDECREASE, info))

    }

    override fun onUserUpdate(info: UserInfo?) {
        mHandler.sendMessage(mHandler.obtainMessage(USERUPDATE, info))

    }

    override fun onReconnecting() {
        mHandler.sendEmptyMessage(RECONNECTING)
    }

    /**
     * Only reason 2 queues SUCCESSLEAVE, which brings up dialogKicked. Reason 14, also a kick,
     * only shows a toast. Unlisted reasons leave rResult null, so no toast is shown.
     */
    @SuppressLint("SetTextI18n")
    override fun onLeave(reason: Int) {
        var rResult: String? = null
        when (reason) {
            1 -> rResult = "您已经退出直播间"
            2 -> {
                mHandler.sendEmptyMessage(SUCCESSLEAVE)

                rResult = "您已被踢出直播间"
            }
            3 -> rResult = "连接超时，您已经退出直播间"
            4 -> rResult = "直播已经停止"
            5 -> rResult = "您已退出直播间，请检查网络、直播间等状态"
            14 -> rResult = "被踢出直播间（相同用户在其他设备上加入）"
            else -> {
            }
        }
        if (null != rResult) showToast(rResult)

    }

    /**
     * Buffering is reported as a toast here; this callback sends no handler message.
     */
    override fun onCaching(isCaching: Boolean) {
        showMainToast(if (isCaching) "正在缓冲" else "缓冲完成")
    }

    /**
     * Unknown codes are shown with their number. As in onJoin, the tip banner is hidden first.
     */
    override fun onErr(errCode: Int) {
        var errMsg = ""
        when (errCode) {
            0 -> errMsg = "编号不存在"
            5 -> errMsg = "站点登录帐号或登录密码错误"
            4 -> errMsg = "口令错误"
            -101 -> errMsg = "请求超时，稍后重试"
            -100 -> errMsg = "域名domain不正确"
            -103 -> errMsg = "站点不可用，请联系客服或相关人员"
            -104 -> errMsg = "网络不可用，请检查网络连接正常后再试"
            -107 -> errMsg = "initparam参数不全"
            -106 -> errMsg = "service  错误，请确认是webcast还是training"
            -108 -> errMsg = "第三方认证失败"
            else -> errMsg = "错误：errCode = $errCode"
        }
        showTip(false, "")
        showMainToast(errMsg)
    }

    override fun onVideoBegin() {
        showMainToast("视频开始")
    }

    override fun onVideoEnd() {
        showMainToast("视频已停止")
    }

    override fun onPublish(isPlaying: Boolean) {
        showMainToast(if (isPlaying) "直播（上课）中" else "直播暂停（下课）")
    }

    override fun onPageSize(pos: Int, w: Int, h: Int) {
        showMainToast("文档分辨率 w = $w h = $h")
    }

    override fun onPublicMsg(msg: BroadCastMsg?) {
        showMainToast("广播消息：" + msg.toString())
    }

    override fun onLiveText(language: String?, text: String?) {
        showMainToast("文字直播\n语言：$language\n内容：$text")
    }

    /**
     * The session subject becomes the title bar's centre text, set on the main thread.
     */
    override fun onSubject(subject: String?) {
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                titleBar.centerTextView.text = subject
            }
        }
    }

    /**
     * One Runnable drives the countdown. Its first run builds and shows the dialog, and each later
     * run updates the seconds left.
     */
    override fun onRollcall(timeOut: Int) {
        mHandler.post(object : Runnable {
            private var dialog: AlertDialog? = null
            private var itimeOut = 0
                // Trace with timeOut 3: the dialog shows 3, 2, 1, 0 one second apart. On the run
                // that shows 0 the counter drops to -1, so the dialog is dismissed and a refusal
                // is sent.
                override fun run() {
                    if (null == dialog) {
                        itimeOut = timeOut
                        dialog = AlertDialog.Builder(this@LiveStreamingActivity)
                                .setMessage("")
                                .setPositiveButton("签到") { dialog, which -> rollcallAck(true) }
                                .setCancelable(false)
                                .create()
                        dialog!!.show()
                    }
                    dialog!!.setMessage("点名倒计时剩余秒数：$itimeOut")
                    if (--itimeOut < 0) {
                        dialog!!.dismiss()
                        rollcallAck(false)
                    } else mHandler.postDelayed(this, 1000)
                }

            // Removing the Runnable first stops further ticks, so a tap on the sign-in button
            // cannot be followed by an automatic refusal.
            private fun rollcallAck(isAccept: Boolean) {
                mHandler.removeCallbacks(this)
                mPlayer.rollCallAck(isAccept, object : OnTaskRet{
                    override fun onTaskRet(success: Boolean, arg1: Int, msg: String?) {
                        // Success shows a message that depends on isAccept. Failure shows one
                        // general message either way.
                        showToast(if (success) if (isAccept) "本次签到成功" else "您本次未签到" else "操作失败")
                    }
                })
            }
        })
    }

    /**
     * cmd 1 is shown as start, 2 as end, and anything else as cancel.
     */
    override fun onLottery(cmd: Int, info: String?) {
        showMainToast("抽奖\n指令：" + (if (cmd == 1) "开始" else if (cmd == 2) "结束" else "取消")
                + "\n结果：" + info)
    }

    /**
     * Invites are handled on the main thread because postInvite creates and shows dialogs.
     */
    override fun onInvite(type: Int, isOpen: Boolean) {
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                postInvite(type, isOpen)
            }
        }
    }


    /**
     * An open invite only shows dialogs. Bits are set or cleared when a button is pressed. A close
     * invite dismisses the dialogs, closes the devices and clears the bits at once.
     */
    fun postInvite(type: Int, isOpen: Boolean) {
        if (isOpen) {
            // Skipped only when every requested bit is already set. Example: with mask 1 and type
            // 3, 1 and 3 = 1 ≠ 3, so both dialogs are shown again.
            if ((inviteMediaType and type) == type) {
                GenseeLog.w("postInvite two times same type = " + type + " isOpen = " + isOpen)
                return
            }

            if ((type and 1) == 1) {
                // The dialog is kept until dismissed; its buttons answer for audio (1) alone, also
                // within an audio and video invite. Dismissing sets it to null so the next invite
                // builds a new one.
                if (null == audioDialog) {
                    audioDialog = AlertDialog.Builder(this)
                            .setPositiveButton("接受") { dialog, which ->
                                authPermission(1, true)//请求权限
                                // The audio bit is set as soon as the user accepts, before the
                                // permission result arrives.
                                inviteMediaType = inviteMediaType or 1
                                dialogAudioDismiss()
                            }
                            .setNegativeButton("拒绝") { dialog, which ->
                                accept(1, false)
                                // A refusal is acknowledged straight to the player, and no rights
                                // are asked for.
                                inviteMediaType = inviteMediaType and 1.inv()
                                dialogAudioDismiss()
                            }.create()
                }
                audioDialog?.setMessage("老师邀请你打开音频")
                audioDialog?.show()
            }
            // Same flow as audio, but for the video bit (2) and the video dialog.
            if ((type and 2) == 2) {
                if (null == videoDialog) {
                    videoDialog = AlertDialog.Builder(this)
                            .setPositiveButton("接受") { dialog, which ->
                                authPermission(2, true)//请求权限
                                inviteMediaType = inviteMediaType or 2
                                dialogVideoDismiss()
                            }
                            .setNegativeButton("拒绝") { dialog, which ->
                                accept(2, false)
                                inviteMediaType = inviteMediaType and 2.inv()
                                dialogVideoDismiss()
                            }.create()
                }
                videoDialog?.setMessage("老师邀请你打开视频")
                videoDialog?.show()
            }
        } else {
            // Dismissing also nulls the dialogs, so the next open invite builds fresh ones.
            if ((type and 1) == 1) dialogAudioDismiss()
            if ((type and 2) == 2) dialogVideoDismiss()
            close(type)
            // Clears exactly the closed bits. Example: mask 3, type 1 gives 3 and not 1 = 2.
            inviteMediaType = inviteMediaType and type.inv()
        }
    }

    /**
     * Types 1, 2 and 3 match the invite bits. For 2 and 3 the local video area is hidden before
     * the camera is turned off. Any other value is only logged.
     */
    private fun close(type: Int) {
        if (type == 1) {
            acceptOpenMic(false)
        } else if (type == 2) {
            locVideoGroup.visibility = View.GONE
            acceptOpenCamera(false)
        } else if (type == 3) {
            acceptOpenMic(false)
            locVideoGroup.visibility = View.GONE
            acceptOpenCamera(false)
        } else {
            GenseeLog.d("close invalid type = $type")
        }
    }

    private fun acceptOpenMic(isAccept: Boolean) {

        mPlayer.openMic(this, isAccept, null)//打开或关闭麦克风
    }

    private fun acceptOpenCamera(isAccept: Boolean) {
        mPlayer.openCamera(this, isAccept, null)//打开或关闭摄像头
    }

    /**
     * The answer is sent to the player first. Devices are opened only when accepting.
     */
    private fun accept(type: Int, isAccept: Boolean) {
        mPlayer.inviteAck(type, isAccept, null)
        if (isAccept) {
            if (type == 1) {
                acceptOpenMic(true)
            } else if (type == 2) {
                locVideoGroup.visibility = View.VISIBLE
                // The local view is sized from the requested orientation. Any value other than
                // landscape counts as portrait.
                updateLocalVideoViewSize(requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                acceptOpenCamera(true)
            } else if (type == 3) {

                locVideoGroup.visibility = View.VISIBLE
                acceptOpenMic(true)
                acceptOpenCamera(true)
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    updateLocalVideoViewSize(true)
                } else {
                    updateLocalVideoViewSize(false)

                }

            }
        }
    }

    /**
     * Made while the activity is constructed, so messages are handled on the main looper.
     */
    val mHandler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SUCCESSJOIN -> {
                    // Also posted to the ViewModel, so observers of mJoinSuccess see the join.
                    bJoinSuccess = true
                    mViewModel.mJoinSuccess.postValue(bJoinSuccess)
                }
                SUCCESSLEAVE -> dialogKicked()
                RECONNECTING -> showTip(true, "正在重连...")
                CACHING -> {
                    showTip(true, "正在缓冲...")
                    // The view is looked up again and shown here, on top of the showTip call just
                    // before it.
                    val rl_tip: RelativeLayout = findViewById(R.id.rl_tip)
                    rl_tip.visibility = View.VISIBLE
                }
                CACHING_END -> showTip(false, "")
            }
        }
    }

    private fun authPermission(type: Int, isAccept: Boolean) {
        // Both CAMERA and RECORD_AUDIO are requested for any type. accept runs only if both are
        // granted. If either is refused, neither inviteAck nor any mic or camera change happens.
        // Only accepting comes here: a refusal is acknowledged without asking for rights.
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), object : CheckRequestPermissionsListener {
            // Runs only after both rights are granted. It sends the acknowledgement and opens the
            // devices for the invite type.
            override fun onAllPermissionOk(allPermissions: Array<Permission>) {
                accept(type, isAccept)
            }

            // Only a toast is shown. The invite bit set by the accept button stays set.
            override fun onPermissionDenied(refusedPermissions: Array<Permission>) {
                Toast.makeText(this@LiveStreamingActivity, "已拒绝", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * 更新本地视频view大小
     *
     * @param isLand 是否横屏
     */
    private fun updateLocalVideoViewSize(isLand: Boolean) {
        // Height and margins come from the width already in the layout params; the width itself is
        // left unchanged.
        val params: RelativeLayout.LayoutParams = localVideoView.layoutParams as RelativeLayout.LayoutParams
        if (isLand) {
            // Landscape uses a 4:3 box with no margins. Example: width 400 gives height 300 with
            // integer division.
            params.height = params.width * 3 / 4
            params.topMargin = 0
            params.bottomMargin = params.topMargin
        } else {
            // Portrait uses 3:4. Example: width 300 gives height 400, and both margins become (300
            // - 400) / 2 = -50.
            params.height = params.width * 4 / 3
            params.topMargin = (params.width - params.height) / 2
            params.bottomMargin = params.topMargin
        }
        localVideoView.layoutParams = params
    }

    /**
     * Nulling the field after dismissing lets postInvite build a new dialog on the next audio
     * invite.
     */
    private fun dialogAudioDismiss() {
        audioDialog?.dismiss()
        audioDialog = null
    }

    private fun dialogVideoDismiss() {
        videoDialog?.dismiss()
        videoDialog = null
    }


    /**
     * This and the following listener callbacks are required by OnPlayListener and do nothing on
     * this page.
     */
    override fun onVideoSize(width: Int, height: Int, isAs: Boolean) {

    }

    override fun onAudioLevel(level: Int) {

    }

    override fun onLiveInfo(info: LiveInfo?) {
    }

    override fun onGetUserInfo(users: Array<out UserInfo>?) {

    }

    override fun onFileShare(fileId: Int, fileName: String?, fileUrl: String?) {

    }

    override fun onFileShareDl(fileId: Int, fileName: String?, fileUrl: String?) {

    }

    override fun onRosterTotal(total: Int) {
    }

    override fun onModuleFocus(module: Int) {

    }

    override fun onGotoPay(info: PayInfo?) {

    }

    override fun onHongbaoEnable(enable: Boolean) {

    }

    override fun onVideoDataNotify() {
       //视频数据

    }

    override fun onMicNotify(notify: Int) {
    }

    override fun onRewordEnable(enable: Boolean, reward: Boolean) {

    }

    override fun onThirdVote(url: String?) {

    }

    override fun onCameraNotify(notify: Int) {
    }

    override fun onIdcList(list: MutableList<PingEntity>?) {

    }

    override fun onDocSwitch(docType: Int, docName: String?) {

    }

    override fun onRedBagTip(result: RewardResult?) {

    }

    override fun onScreenStatus(enabled: Boolean) {
    }

    override fun onDoubleTeacherStatusChange(status: Int) {
    }

    override fun onMedalPraise(result: MedalPraiseResult?) {

    }

    /**
     * The ViewModel comes from Koin's getViewModel, scoped to this activity.
     */
    override fun initVM(): LiveStreamingViewModel {
        return getViewModel()
    }

}
