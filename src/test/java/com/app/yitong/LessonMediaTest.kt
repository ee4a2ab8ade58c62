/*
 * Drives the lesson screens that the web page's JavaScript bridge opens: each test asks the bridge
 * for a screen, then builds the activity whose start the bridge recorded. Downloads run through a
 * FileDownloader service bound in this process, and the test judges them by the final status text.
 * Recorded lessons play through Robolectric's MediaPlayer, whose shadow here also keeps the
 * request headers. For live classes, the GenseeLog tag's messages show, in order, what the screen
 * sent. The test advances time on the main looper itself, so countdowns and delayed reports run
 * only when a test idles.
 */
package com.app.yitong

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.app.yitong.account.toast
import com.app.yitong.app.Constants
import com.app.yitong.ui.LearnDownLoadActivity
import com.app.yitong.ui.LiveStreamingActivity
import com.app.yitong.ui.RecordPlayActivity
import com.app.yitong.ui.fragment.LiveStreamingFragment
import com.app.yitong.ui.fragment.LiveStreamingOtherFragment
import com.app.yitong.ui.fragment.RecordChatFragment
import com.app.yitong.ui.fragment.RecordNumberFragment
import com.liulishuo.filedownloader.FileDownloader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/** Robolectric's MediaPlayer, keeping the request headers it was given. */
@Implements(MediaPlayer::class)
class HeaderMediaPlayer : ShadowMediaPlayer() {
    /**
     * Keeps the headers before delegating, so a test can compare them once playback has started.
     */
    @Implementation
    override fun setDataSource(context: Context, uri: Uri, headers: MutableMap<String, String>?) {
        last = headers
        super.setDataSource(context, uri, headers)
    }

    companion object {
        /**
         * Lives in the companion, so it keeps its value from one test to the next; a test resets
         * it to null before reading it.
         */
        var last: Map<String, String>? = null
    }
}

class LessonMediaTest : ScreenTest() {
    @Test
    fun downloadFromBridge() {
        signIn("20230001")
        bindDownloader()
        // Deleted first, so a file left by an earlier run cannot let the success and length checks
        // pass without a download.
        val file = File(Constants.downLoadPath, "课程资料.pdf").apply { delete() }
        // Each call opens a fresh bridge page and a fresh download screen, and returns the status
        // once the in-progress wording is gone.
        fun download(name: String, url: String): CharSequence {
            bridge().goDownLoad(name, "pdf", url)
            val status = openStarted(LearnDownLoadActivity::class.java).get().requireViewById<TextView>(R.id.tvStatus)
            waitUntil { idle(20); !status.text.startsWith("正在") } // the downloader posts its reports with a delay
            return status.text
        }
        try {
            assertEquals("下载成功：${file.path}", download("课程资料.pdf", "https://a.school.example/download/guide.pdf"))
            assertEquals(120_000L, file.length())
            // A name that climbs out of the download folder with ../ ends in the error status.
            assertEquals("下载出错，请稍后重试", download("../课程资料.pdf", "https://a.school.example/download/guide.pdf"))
            assertEquals("下载出错，请稍后重试", download("不存在.pdf", "https://a.school.example/download/missing/nothing-here.pdf"))
        } finally {
            // Unbound even when an assertion fails, so the in-process service does not stay bound
            // into later tests.
            FileDownloader.getImpl().unBindService()
        }
    }

    @Test
    @Config(shadows = [HeaderMediaPlayer::class])
    fun recordedLessonFromBridge() {
        signIn("20230001")
        val url = "https://a.school.example/media/record1.mp4"
        // Cleared because the companion still holds the value from an earlier test.
        HeaderMediaPlayer.last = null
        // Registers this URL as a 60,000 ms clip, so the player can prepare and play it.
        media(url, 60_000)
        bridge().goRecordCourse(url, "第一讲 导学")
        val activity = openStarted(RecordPlayActivity::class.java).get()
        waitUntil { playing(url) }
        // The player receives exactly one header: the school origin as Referer.
        assertEquals(mapOf("Referer" to "https://a.school.example"), HeaderMediaPlayer.last)
        assertEquals("第一讲 导学", activity.requireViewById<TextView>(R.id.title).text)
        activity.requireViewById<ViewPager2>(R.id.viewPager).currentItem = 1
        for (page in listOf(RecordChatFragment::class.java, RecordNumberFragment::class.java)) {
            // The page's fragment may not be attached yet, so the test waits for its view instead
            // of reading it at once.
            val view = waitFor { activity.supportFragmentManager.fragments.firstOrNull { page.isInstance(it) }?.view }
            assertEquals(View.VISIBLE, find(view, "暂无数据")!!.visibility)
        }
    }

    @Test
    fun liveClassFromBridge() {
        signIn("20230001")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Both helpers read fresh on each call: the latest alert dialog, and every GenseeLog
        // message so far, in order.
        fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        fun sent() = ShadowLog.getLogsForTag("GenseeLog").map { it.msg }
        // With empty ids the screen still opens, but it only toasts that its parameters are
        // incomplete.
        bridge().goLive("", "")
        openStarted(LiveStreamingActivity::class.java)
        toast("initparam参数不全")
        bridge().goLive("88001", "1234")
        val controller = openStarted(LiveStreamingActivity::class.java)
        toast("加入成功")
        // Made again by the system (a change it does not handle itself): its fragments once each.
        val live = controller.recreate().get()
        // Exactly one fragment of each type after recreation, so restored fragments are not added
        // a second time; the pager keeps three pages.
        assertEquals(listOf(1, 1), listOf(LiveStreamingFragment::class.java, LiveStreamingOtherFragment::class.java)
            .map { type -> live.supportFragmentManager.fragments.count { type.isInstance(it) } })
        assertEquals(3, live.requireViewById<ViewPager2>(R.id.viewPager).adapter!!.itemCount)

        val hand = live.requireViewById<TextView>(R.id.sbHand)
        // The hand button turns enabled on its own later, so the test waits before clicking.
        waitUntil { hand.isEnabled }
        hand.performClick()
        // Runs what the click posted, so the 60-second countdown label is already set.
        idle(0)
        assertEquals("举手(60)", hand.text)
        // At 59.5 s the countdown still runs. After 1.5 s more (61 s in all) the label is plain
        // again, and the log holds the raise and the lowering.
        idle(59_500)
        assertTrue(hand.text.startsWith("举手("))
        idle(1_500)
        assertEquals("举手", hand.text)
        assertEquals(listOf("handUp true", "handUp false"), sent())
        val video = live.requireViewById<TextView>(R.id.sbVideo)
        video.performClick()
        assertEquals("打开视频", video.text)
        idle(600)
        video.performClick()
        assertEquals("关闭视频", video.text)
        live.requireViewById<View>(R.id.sbAudio).performClick()
        assertEquals("打开音频", live.requireViewById<TextView>(R.id.sbAudio).text)

        // Audio and video: video refused (no camera right asked for), audio accepted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        // With the camera denied, the invite shows two dialogs; the last two shown are the audio
        // one, then the camera one.
        live.onInvite(3, true)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val (audio, camera) = ShadowDialog.getShownDialogs().takeLast(2).map { it as AlertDialog }
        assertEquals("老师邀请你打开音频", shadowOf(audio).message)
        // Declining the camera dialog sends the acknowledgement with 2 and false.
        camera.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle(0)
        assertEquals("inviteAck 2 false", sent().last())
        // The camera is granted before audio is accepted; accepting sends inviteAck 1 true, then
        // openMic true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        audio.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { sent().takeLast(2) == listOf("inviteAck 1 true", "openMic true") }
        live.onRollcall(30)
        // 1.1 s into a 30-second rollcall, the dialog counts 29.
        idle(1_100)
        assertEquals("点名倒计时剩余秒数：29", shadowOf(dialog()).message)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        toast("本次签到成功")
        assertEquals("rollCallAck true", sent().last())

        live.onErr(-104)
        toast("网络不可用，请检查网络连接正常后再试")
        // Leaving with the hand raised and a rollcall running: both stop with the page.
        hand.performClick()
        // The hand is raised again and 59.5 s pass, then a 5-second rollcall starts, so both
        // timers are live when the page is left.
        idle(59_500)
        live.onRollcall(5)
        idle(1_000)
        live.onBackPressed()
        assertEquals("确定离开", shadowOf(dialog()).message)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { live.isFinishing }
        // controller was recreated, so these lifecycle calls reach the current activity.
        controller.pause().stop().destroy()
        toast("您已经退出直播间")
        // 6 s more of looper time send nothing: the last message is still the second raise, so the
        // hand was not lowered after the page closed.
        idle(6_000)
        assertEquals("handUp true", sent().last())
    }
}
