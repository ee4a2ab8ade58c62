/*
 * Receives callbacks from the Gensee live player. Some callbacks become short toasts on the host
 * activity, and the rest are only logged through Timber. Join results, leave reasons and error
 * codes each pass through a `when` table that maps numeric codes to fixed messages. An unlisted
 * join or error code falls back to a generic text that includes the raw code, while an unlisted
 * leave reason produces no toast. Every toast goes through one helper that posts it on the
 * activity's lifecycle scope, so a callback delivered off the main thread still shows its toast on
 * the main thread.
 */
package com.app.yitong.ui.listener

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import android.widget.Toast
import com.gensee.entity.BroadCastMsg
import com.gensee.entity.LiveInfo
import com.gensee.entity.MedalPraiseResult
import com.gensee.entity.PayInfo
import com.gensee.entity.PingEntity
import com.gensee.entity.RewardResult
import com.gensee.player.OnPlayListener
import com.gensee.player.Player
import com.gensee.routine.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The activity serves as the toast context and as the owner of the coroutine scope. Toasts
 * requested after that lifecycle is destroyed are cancelled along with the scope instead of being
 * shown.
 */
class MyPlayListener(val activity: FragmentActivity) : OnPlayListener {

    private var mPlayer: Player? = null

    /**
     * The toast is launched as a coroutine rather than shown inline, so it appears after the
     * calling callback returns. The switch to the main dispatcher is required because Toast must
     * be created on the main thread.
     */
    private fun showToast(msg: String) {
        activity.lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun setPlayer(player: Player) {
        this.mPlayer = player
    }

    /**
     * The result code picks the message. Codes 6, 7, 8, 10, 11 and 12 each have their own text.
     * Any other code, for example 9, yields the generic join-error text with 9 appended.
     */
    override fun onJoin(result: Int) {
        Timber.d("cai_mi-----------------------------------onJoin  p0 = #p0")

        val msg: String = when (result) {
            6 -> {
                "加入成功"
            }
            7 -> {
                "正在加入"
            }
            8 -> {
                "连接失败"
            }
            10 -> {
                "连接服务器失败"
            }
            11 -> {
                "直播还未开始"
            }
            12 -> {
                "人数已满"
            }
            else -> {
                "加入返回错误" + result
            }
        }
        showToast(msg)
    }

    /**
     * User join, leave and update events only write the UserInfo's string form to the log. No
     * roster is kept here.
     */
    override fun onUserJoin(info: UserInfo?) {
        Timber.d("cai_mi-------------------------------------onUserJoin UserInfo = $info")
    }

    override fun onUserLeave(info: UserInfo?) {
        Timber.d("cai_mi-------------------------------------onUserLeave  UserInfo= $info")
    }

    override fun onUserUpdate(info: UserInfo?) {
        Timber.d("cai_mi-------------------------------------onUserUpdate UserInfo= $info")
    }

    override fun onReconnecting() {
        Timber.d("cai_mi-------------------------------------onReconnecting ")
    }

    /**
     * The message is nullable so that unmapped reasons have a way out. A reason of 6, for example,
     * becomes null, and the let below then skips the toast, leaving that leave event silent apart
     * from the callback itself.
     */
    override fun onLeave(reason: Int) {
        val msg: String? = when (reason) {
            1 -> {
                "您已经退出直播间"
            }
            2 -> {
                "您已被踢出直播间"
            }
            3 -> {
                "连接超时，您已经退出直播间"
            }
            4 -> {
                "直播已经停止"
            }
            5 -> {
                "您已退出直播间，请检查网络、直播间等状态"
            }
            14 -> {
                "被踢出直播间（相同用户在其他设备上加入）"
            }
            else -> {
                null
            }
        }
        msg?.let {
            showToast(it)
        }
    }

    /**
     * Each call shows a toast, one text for buffering and another for buffering done. Rapid flips
     * between the two states therefore queue one toast per flip.
     */
    override fun onCaching(isCaching: Boolean) {
        showToast(if (isCaching) "正在缓冲" else "缓冲完成")
    }

    /**
     * Error codes fall into a non-negative group (0, 4, 5) and a negative group (-100 to -108).
     * Gaps such as -102 and -105 are not listed, so they reach the else branch and are shown as
     * the generic text with the code.
     */
    override fun onErr(errCode: Int) {
        Timber.d("cai_mi-------------------------------------onErr errCode = $errCode")
        val msg = when (errCode) {
            0 -> "编号不存在"
            4 -> "口令错误"
            5 -> "站点登录帐号或登录密码错误"
            -100 -> "域名domain不正确"
            -103 -> "站点不可用，请联系客服或相关人员"
            -101 -> "请求超时，稍后重试"
            -104 -> "网络不可用，请检查网络连接正常后再试"
            -106 -> "service  错误，请确认是webcast还是training"
            -107 -> "initparam参数不全"
            -108 -> "第三方认证失败"
            else -> "错误：errCode = $errCode"
        }
        showToast(msg)
    }

    override fun onDocSwitch(docType: Int, docName: String?) {
        Timber.d("cai_mi-------------------------------------onDocSwitch  docType= $docType,docName = $docName")
    }


    /**
     * Video start and stop each log the event and then show a fixed toast.
     */
    override fun onVideoBegin() {
        Timber.d("cai_mi-------------------------------------onVideoBegin ")
        showToast("视频开始")
    }

    override fun onVideoEnd() {
        Timber.d("cai_mi-------------------------------------onVideoEnd  ")
        showToast("视频已停止")
    }

    /**
     * The boolean picks between the in-session text and the paused text.
     */
    override fun onPublish(isPlaying: Boolean) {
        Timber.d("cai_mi-------------------------------------onPublish  isPlaying= $isPlaying")
        showToast(if (isPlaying) "直播（上课）中" else "直播暂停（下课）")
    }

    /**
     * Only the width and height reach the toast. The pos argument appears only in the log.
     */
    override fun onPageSize(pos: Int, w: Int, h: Int) {
        Timber.d("cai_mi-------------------------------------onPageSize  pos= $pos , w = $w, h = $h")
        showToast("文档分辨率 w = $w h = $h")
    }

    /**
     * The message is interpolated through its toString. A null BroadCastMsg appears as the text
     * "null" in the toast.
     */
    override fun onPublicMsg(msg: BroadCastMsg?) {
        Timber.d("cai_mi-------------------------------------onPublicMsg  msg= $msg")
        showToast("广播消息：$msg")
    }

    /**
     * Language and text are placed on separate lines of one toast. Either one prints as "null"
     * when it is absent.
     */
    override fun onLiveText(language: String?, text: String?) {
        Timber.d("cai_mi-------------------------------------onLiveText  language= $language,text = $text")
        showToast("文字直播\n语言：$language\n内容：$text")
    }

    override fun onRollcall(timeOut: Int) {
        Timber.d("cai_mi-------------------------------------onRollcall  timeOut= $timeOut")
    }

    /**
     * A cmd of 1 selects the start label and 2 selects the end label. Any other value, including 0
     * or 3, shows the cancel label.
     */
    override fun onLottery(cmd: Int, info: String?) {
        Timber.d("cai_mi-------------------------------------onLottery  cmd= $cmd , info = $info")
        showToast("抽奖\n指令：${if (cmd == 1) "开始" else if (cmd == 2) "结束" else "取消"}\n结果：$info")
    }

    /**
     * From here to the end, every callback only logs its arguments. None of them shows UI or
     * changes state in this class.
     */
    override fun onInvite(type: Int, isOpen: Boolean) {
        Timber.d("cai_mi-------------------------------------onInvite  type= $type,isOpen= $isOpen")
    }

    override fun onMicNotify(notify: Int) {
        Timber.d("cai_mi-------------------------------------onMicNotify  notify= $notify")
    }

    /**
     * The PingEntity list is logged through its toString. A null list logs as "null".
     */
    override fun onIdcList(list: MutableList<PingEntity>?) {
        Timber.d("cai_mi-------------------------------------onIdcList  list= $list")
    }

    override fun onAudioLevel(level: Int) {
        Timber.d("cai_mi-------------------------------------onAudioLevel  level= $level")
    }

    override fun onRosterTotal(total: Int) {
        Timber.d("cai_mi-------------------------------------onRosterTotal  total= $total")
    }

    override fun onVideoDataNotify() {
        Timber.d("cai_mi-------------------------------------onVideoDataNotify ")
    }

    override fun onVideoSize(width: Int, height: Int, isAs: Boolean) {
        Timber.d("cai_mi-------------------------------------onVideoSize  width= $width , height = $height, isAs = $isAs")
    }

    override fun onSubject(subject: String?) {
        Timber.d("cai_mi-------------------------------------onSubject  subject= $subject")
    }

    override fun onFileShare(fileId: Int, fileName: String?, fileUrl: String?) {
        Timber.d("cai_mi-------------------------------------onFileShare  fileId= $fileId , fileName = $fileName,p2 = #p2")
    }

    override fun onFileShareDl(fileId: Int, fileName: String?, fileUrl: String?) {
        Timber.d("cai_mi-------------------------------------onFileShareDl  fileId= $fileId , fileName = $fileName,p2 = #p2")
    }

    override fun onCameraNotify(notify: Int) {
        Timber.d("cai_mi-------------------------------------onCameraNotify  notify= $notify")
    }

    override fun onScreenStatus(enabled: Boolean) {
        Timber.d("cai_mi-------------------------------------onScreenStatus  enabled= $enabled")
    }

    override fun onModuleFocus(module: Int) {
        Timber.d("cai_mi-------------------------------------onModuleFocus  module= $module")
    }

    override fun onThirdVote(url: String?) {
        Timber.d("cai_mi-------------------------------------onThirdVote  url= $url")
    }

    override fun onRewordEnable(enable: Boolean, reward: Boolean) {
        Timber.d("cai_mi-------------------------------------onRosterTotal  enable= $enable")
    }

    override fun onRedBagTip(result: RewardResult?) {
        Timber.d("cai_mi-------------------------------------onRedBagTip  result= $result")
    }

    override fun onMedalPraise(result: MedalPraiseResult?) {
        Timber.d("cai_mi-------------------------------------onMedalPraise  result= $result")
    }

    override fun onGotoPay(info: PayInfo?) {
        Timber.d("cai_mi-------------------------------------onGotoPay  info= $info")
    }

    override fun onGetUserInfo(users: Array<out UserInfo>?) {
        Timber.d("cai_mi-------------------------------------onGetUserInfo  users= $users")
    }

    override fun onLiveInfo(info: LiveInfo?) {
        Timber.d("cai_mi-------------------------------------onLiveInfo  info= $info")
    }

    override fun onHongbaoEnable(enable: Boolean) {
        Timber.d("cai_mi-------------------------------------onHongbaoEnable  enable= $enable")
    }

    override fun onDoubleTeacherStatusChange(status: Int) {
        Timber.d("cai_mi-------------------------------------onDoubleTeacherStatusChange  status= $status")
    }

    companion object {
        const val USERINCREASE = 1
        const val USERDECREASE = 2
        const val USERUPDATE = 3
        const val SUCCESSJOIN = 4
        const val SUCCESSLEAVE = 5
        const val CACHING = 6
        const val CACHING_END = 7
        const val RECONNECTING = 8
    }

}
