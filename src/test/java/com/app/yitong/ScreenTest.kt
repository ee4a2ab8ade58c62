package com.app.yitong

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.app.yitong.app.Constants
import com.app.yitong.ui.CustomWebActivity
import com.liulishuo.filedownloader.MessageSnapshotGate
import com.liulishuo.filedownloader.message.MessageSnapshotFlow
import com.liulishuo.filedownloader.services.FileDownloadService
import com.shuyu.gsyvideoplayer.GSYVideoManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * Base of the screen tests: the screens a test opens are closed after it, since the app's event bus
 * outlives a test and would still deliver its events to them.
 */
abstract class ScreenTest : AppTest() {
    private val screens = mutableListOf<ActivityController<*>>()

    /** A crash while a screen closes fails the test; screens the test destroyed itself are skipped. */
    @After
    fun closeScreens() = screens.asReversed().filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }

    /** Opens [type] with [intent]; [visible] false stops after onResume (no window, no layout). */
    fun <T : Activity> open(type: Class<T>, intent: Intent, visible: Boolean = true): ActivityController<T> =
        Robolectric.buildActivity(type, intent).also { screens += it }.run { if (visible) setup() else create().start().resume() }

    /** The intent of the screen that the app started next, checked to be [type]. */
    fun startedScreen(type: Class<out Activity>): Intent = started().also { assertEquals(type.name, it.component?.className) }

    fun <T : Activity> openStarted(type: Class<T>): ActivityController<T> = open(type, startedScreen(type))

    /** The "Phone" object that a CustomWebActivity registers on its page. */
    fun bridge(): CustomWebActivity.CustomWebApp {
        val web = open(CustomWebActivity::class.java, Intent().putExtra("URL", "http://h5.app.example/"), false).get()
        return shadowOf(web.requireViewById<com.tencent.smtt.sdk.WebView>(R.id.webView).view as android.webkit.WebView)
            .getJavascriptInterface("Phone") as CustomWebActivity.CustomWebApp
    }

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The view under [view] that shows [text]. */
    fun find(view: View, text: String): View? = when {
        view is TextView && view.text == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * FileDownloader's service, which runs in a process of its own, bound within this one, and free
     * space for the downloads. In its own process the service would have its own message flow; here
     * it takes over the app's, so the app's receiver is put back.
     */
    fun bindDownloader() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(FileDownloadService.SeparateProcessService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, FileDownloadService.SeparateProcessService::class.java), service.onBind(Intent()))
        MessageSnapshotFlow.getImpl().setReceiver(MessageSnapshotGate())
        ShadowStatFs.registerStats(Constants.downLoadPath, 1000, 1000, 1000)
    }

    /** Registers a clip with Robolectric's MediaPlayer, which the video player stand-in plays through. */
    fun media(url: String, ms: Int) =
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(ms, 0))

    fun playing(url: String) = GSYVideoManager.instance().curPlayerManager
        ?.let { it.isPlaying && shadowOf(it).dataSource == DataSource.toDataSource(url) } == true
}
