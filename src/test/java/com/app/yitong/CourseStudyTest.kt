/*
 * Drives the course detail screen through whole study sessions against the school server. The
 * cases are a video act opened from the web bridge (intro clip, seek lock before mustTime, leave
 * dialog, resume, saves, replay and next), the comment tab's token script, the reading, homework
 * and unsupported act types reached from the catalogue, a retry after a failed load, and a reading
 * act saving itself as read. The helpers open the detail screen for an act, read an act's saved
 * state straight from the server, wait for the catalogue adapter to fill, and tap a catalogue row
 * through its click listener.
 */
package com.app.yitong

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.app.yitong.account.toast
import com.app.yitong.data.bean.ActBean
import com.app.yitong.data.bean.base.ResultData
import com.app.yitong.data.repository.datasource.RemoteDataSource
import com.app.yitong.ext.orgName
import com.app.yitong.ui.CourseDetailActivity
import com.app.yitong.ui.CustomWebActivity
import com.app.yitong.ui.ReadingActivity
import com.app.yitong.ui.adapter.CourseCatalogueAdapter
import com.app.yitong.ui.fragment.CourseCatalogueFragment
import com.app.yitong.ui.fragment.CourseCommentFragment
import com.app.yitong.util.DoubleClickUtil
import com.app.yitong.view.CustomVideoPlayer
import com.app.yitong.view.CustomVideoSeekBar
import com.app.yitong.view.CustomWebView
import com.blankj.utilcode.util.ThreadUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Base of the clip URLs passed to media() and playing().
 */
private const val MEDIA = "https://a.school.example/media/"

class CourseStudyTest : ScreenTest() {

    /**
     * Opens CourseDetailActivity for one act under student choice sc11. tc1 is that choice's
     * course; tc9 is used below to make the load fail.
     */
    private fun detail(actId: String, termCourseId: String = "tc1") = open(CourseDetailActivity::class.java,
        Intent().putExtra("TermCourseId", termCourseId).putExtra("ActId", actId).putExtra("StudentChooseId", "sc11"))

    /**
     * Reads the act's saved state from the server, apart from the screen. The cast fails the test
     * on any non-success result.
     */
    private fun server(actId: String) = runBlocking(Dispatchers.IO) { RemoteDataSource().getVideoActInfo(actId, "sc11") }
        .let { (it as ResultData.Success).data }

    /**
     * The list can be absent until the catalogue fragment has a view, so both the view and the
     * adapter are null-checked. The wait ends only once the adapter holds data.
     */
    private fun catalogue(activity: Activity) = waitFor {
        activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter.let { it as CourseCatalogueAdapter? }?.takeIf { it.data.isNotEmpty() }
    }

    /**
     * A tap on the catalogue row of [actId], as its item click listener receives it. The double-click
     * guard keeps its time across tests while the clock restarts, so it is cleared first.
     */
    private fun tap(adapter: CourseCatalogueAdapter, actId: String) {
        DoubleClickUtil::class.java.getDeclaredField("nextClickTime").apply { isAccessible = true }.set(null, 0L)
        // The position is in the flat data, with chapter rows counted, as the listener expects.
        val position = adapter.data.indexOfFirst { it is ActBean && it.actId == actId }
        adapter.getOnItemClickListener()!!.onItemClick(adapter, View(adapter.context), position)
    }

    @Test
    fun videoActFromBridge() {
        // Every case signs in first, because the screens' requests need a stored token and API
        // domain.
        signIn("20230001")
        // Lengths are in milliseconds: a 1 s intro and a 150 s act video. The timings below add up
        // against these.
        media("${MEDIA}intro.mp4", 1_000)
        media("${MEDIA}v1.mp4", 150_000)
        // The page's bridge call opens the detail screen, and openStarted launches the activity it
        // started.
        bridge().goCourseLearn("tc1", "v1", "sc11")
        val first = openStarted(CourseDetailActivity::class.java)
        // Not started yet: the intro clip first, then the act's video, which may not be seeked before mustTime.
        waitUntil { playing("${MEDIA}intro.mp4") }
        // One second lets the intro run out, and the act's video follows.
        idle(1_000)
        waitUntil { playing("${MEDIA}v1.mp4") }
        // A touch at x=50 on the seek bar, before mustTime, is refused with the toast checked
        // below.
        first.get().requireViewById<CustomVideoSeekBar>(R.id.progress).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 5f, 0))
        idle(300)
        assertTrue(find(ShadowToast.getLatestToast().view!!, "未完成观看要求，不允许拖动或快进") != null)
        // 300 ms plus 129,700 ms puts the video at 130 s, past the 120 s mustTime. That is the
        // position the leave save records.
        idle(129_700)
        // Leaving asks first; confirming saves the position.
        first.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null)
        // sbPatch is the confirm button of the leave dialog.
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.sbPatch).performClick()
        waitUntil { first.get().isFinishing }
        // videoTime is kept in whole seconds, so 130 s of play is stored as 130.
        assertEquals(130, server("v1").videoTime)
        first.pause().stop().destroy()
        // mTimeTask is private, so it is read by reflection to show that destroying the screen
        // cancelled its timer.
        val timer = CourseDetailActivity::class.java.getDeclaredField("mTimeTask").apply { isAccessible = true }
        assertTrue((timer.get(first.get()) as ThreadUtils.Task<*>).isCanceled)

        // Again: no intro now, past mustTime (120 s) so seeking is allowed, resumed where left; a seek is saved.
        val activity = detail("v1").get()
        waitUntil { playing("${MEDIA}v1.mp4") }
        val player = activity.requireViewById<CustomVideoPlayer>(R.id.videoPlayer)
        // Resumed at the saved 130 s; the millisecond position is divided down to seconds.
        assertEquals(130, player.currentPositionWhenPlaying / 1000)
        val bar = activity.requireViewById<CustomVideoSeekBar>(R.id.progress)
        // Seeking is enabled now that the saved 130 s exceeds mustTime.
        assertTrue(bar.seekAble)
        // Back, then staying: the page stays open through the saves that follow.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null)
        // sbCancel dismisses the dialog and keeps the page open.
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.sbCancel).performClick()
        // The start button is tapped so playback runs through the next 5 s.
        player.requireViewById<View>(R.id.start).performClick()
        idle(5_000)
        // 95% of the track between the paddings, which is 142.5 s of the 150 s video.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * 0.95f
        // A down and then an up completes one seek, which triggers a save.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5f, 0))
        // Each save refreshes the catalogue, which keeps the act being learnt only when its loads do
        // not overlap, and "next" follows that act: each refresh is let land before the next step.
        val catalogue = catalogue(activity)
        // The progress text the catalogue shows for v1.
        fun shown() = catalogue.data.filterIsInstance<ActBean>().first { it.actId == "v1" }.progress
        // The server time must fall within 131 to 149 s. 130 of 150 s is "86", so any other
        // percentage means the catalogue has refreshed after these saves.
        waitUntil { server("v1").videoTime in 131..149 && shown() != "86" }
        assertFalse(activity.isFinishing)
        // Played to the end: saved as done, then replay and next.
        idle(20_000)
        // From 142.5 s, 20 s reaches the 150 s end and shows the done layer.
        assertEquals(View.VISIBLE, player.requireViewById<View>(R.id.rlDone).visibility)
        // The end is saved as progress "100" and shown the same way in the catalogue.
        waitUntil { server("v1").progress == "100" && shown() == "100" }
        player.requireViewById<View>(R.id.rlRePlay).performClick()
        // Replay restarts from the beginning, under 1 s.
        waitUntil { playing("${MEDIA}v1.mp4") && player.currentPositionWhenPlaying < 1_000 }
        player.requireViewById<View>(R.id.rlNext).performClick()
        // Next opens the act after v1 in the catalogue, the reading act r1.
        assertEquals("r1", startedScreen(ReadingActivity::class.java).getStringExtra("ActId"))
        // Leaving the reading act still sends a video save, under its id: homework opens once the server takes it.
        tap(catalogue, "h1")
        // The homework URL carries h1's id.
        assertTrue(startedScreen(CustomWebActivity::class.java).getStringExtra("URL")!!.contains("hometask/index?actId=h1"))
    }

    /** The comment tab's page, and a quote in a stored name kept inside the script's string. */
    @Test
    fun commentTabAnswersTheToken() {
        signIn("20230001")
        // A stored name with an apostrophe.
        orgName = "St John's College"
        val activity = detail("r1").get()
        // Tab 1 of the pager is the comments page.
        activity.requireViewById<ViewPager2>(R.id.viewPager).currentItem = 1
        val comment = waitFor { activity.supportFragmentManager.fragments.firstOrNull { it is CourseCommentFragment }?.view }
        val web = shadowOf(comment.requireViewById<CustomWebView>(R.id.webView).view as android.webkit.WebView)
        // The page loads from the configured H5 base with the comment route.
        assertEquals("https://app.h5.example/#/pages/learn/comment/index", web.lastLoadedUrl)
        (web.getJavascriptInterface("Phone") as CourseCommentFragment.CustomWebApp).needToken()
        // St John's is sent as St John\'s inside the JSON that needToken passes to the page.
        assertTrue(web.lastLoadedUrl.contains("\"orgName\":\"St John\\'s College\""))
    }

    @Test
    fun otherActTypesAndCatalogueStates() {
        signIn("20230001")
        val activity = detail("r1").get()
        // Opening r1's detail also starts ReadingActivity for it, titled 学习指南.
        assertEquals("学习指南", startedScreen(ReadingActivity::class.java).getStringExtra("ActName"))
        val adapter = catalogue(activity)
        // Eight flat items, chapter rows included, all expanded.
        assertEquals(8, adapter.data.size)
        // The act being learnt is r1, the one just opened.
        assertEquals("r1", (adapter.data[adapter.getLearning()] as ActBean).actId)
        tap(adapter, "h1")
        // The homework URL is built from the H5 base with the act, course and choice ids.
        assertEquals("https://h5.course.example/#/pages/learn/hometask/index?actId=h1&termCourseId=tc1&studentChooseId=sc11",
            startedScreen(CustomWebActivity::class.java).getStringExtra("URL"))
        tap(adapter, "d1")
        // An act of unsupported type, such as d1, only shows a toast.
        assertEquals("该学习类型暂不支持", ShadowToast.getTextOfLatestToast())
        // The catalogue's view made anew (it reloads and opens the first act again): "next" moves one act.
        val page = activity.supportFragmentManager.fragments.first { it is CourseCatalogueFragment }
        // Detaching and reattaching the fragment recreates its view, which reloads the catalogue
        // and reopens the first act.
        activity.supportFragmentManager.run { beginTransaction().detach(page).commitNow(); beginTransaction().attach(page).commitNow() }
        assertEquals("r1", startedScreen(ReadingActivity::class.java).getStringExtra("ActId"))
        // Tapping r2 makes it the act being learnt and opens its reading screen.
        tap(adapter, "r2")
        startedScreen(ReadingActivity::class.java)
        // video_next moves the mark one act on from r2, to h1.
        LiveEventBus.get("video_next", Boolean::class.java).post(true)
        assertEquals("h1", (adapter.data[adapter.getLearning()] as ActBean).actId)

        // tc9 does not match choice sc11, so the load fails and the retry view appears.
        val broken = detail("v1", termCourseId = "tc9").get()
        toast("选课与课程不符")
        val retry = waitFor { broken.findViewById<View>(R.id.loading)?.let { find(it, "加载失败，请点我重试") } }
        assertEquals(View.VISIBLE, (retry.parent as View).visibility)
        // The toast count before the retry, so the repeat failure shows up as one more toast.
        val shown = ShadowToast.shownToastCount()
        retry.performClick()
        // The retry view hides while the reload runs, then shows again after the repeat failure.
        assertFalse((retry.parent as View).visibility == View.VISIBLE)
        waitUntil { ShadowToast.shownToastCount() > shown && (retry.parent as View).visibility == View.VISIBLE }
    }

    @Test
    fun readingActSavesRead() {
        signIn("20230001")
        // r1's progress as the server's chapter list reports it; null before any read is saved.
        fun progress() = runBlocking(Dispatchers.IO) { RemoteDataSource().getChapterActList("tc1", "sc11") }
            .let { (it as ResultData.Success).data }.flatMap { it.actList!! }.first { it.actId == "r1" }.progress
        assertEquals(null, progress())
        // Set by the refresh_catalogue event that the reading screen posts once its save lands.
        var refreshed = false
        val refresh = Observer<Boolean> { refreshed = true }
        LiveEventBus.get("refresh_catalogue", Boolean::class.java).observeForever(refresh)
        fun reading(actId: String) = open(ReadingActivity::class.java, Intent().putExtra("ActId", actId)
            .putExtra("StudentChooseId", "sc11").putExtra("ActName", "学习指南"), false).get()
        val activity = reading("r1")
        // The title bar shows the ActName extra.
        assertEquals("学习指南", activity.requireViewById<CommonTitleBar>(R.id.titleBar).centerTextView.text)
        val web = activity.requireViewById<com.tencent.smtt.sdk.WebView>(R.id.webView).view as android.webkit.WebView
        // The act's rich text is loaded with a base URL, and its body must contain the act's text.
        assertTrue(waitFor { shadowOf(web).lastLoadDataWithBaseURL }.data.contains("先看视频，再完成阅读和作业。"))
        // Page load reaching 100 triggers the read save.
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        waitUntil { refreshed }
        LiveEventBus.get("refresh_catalogue", Boolean::class.java).removeObserver(refresh)
        // After the save, the server reports r1's progress as "100".
        assertEquals("100", progress())

        val link = reading("r2").requireViewById<com.tencent.smtt.sdk.WebView>(R.id.webView).view as android.webkit.WebView
        // r2 carries a link rather than content, so the web view loads that URL directly.
        assertEquals("https://h5.a.school.example/reading/r2.html", waitFor { shadowOf(link).lastLoadedUrl })
    }
}
