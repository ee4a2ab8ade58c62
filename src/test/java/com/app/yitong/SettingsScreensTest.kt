/*
 * Tests the update, cache and about screens that the Me tab opens. The update check compares the
 * version set by installedVersion with the server's. When the server's is newer, it downloads the
 * package through the in-process FileDownloader service and starts an install intent. The cache
 * screen lets the user choose which of two folders to empty and shows each one's size. Results are
 * read from view states, files on disk and the next started activity.
 */
package com.app.yitong

import android.view.View
import android.widget.TextView
import com.allen.library.SuperTextView
import com.app.yitong.app.Constants
import com.app.yitong.ui.AboutUsActivity
import com.app.yitong.ui.CheckUpdateActivity
import com.app.yitong.ui.ClearCacheActivity
import com.liulishuo.filedownloader.FileDownloader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The screens the Me tab opens for updates, cache and version. */
class SettingsScreensTest : ScreenTest() {

    @After
    fun unbindDownloader() = FileDownloader.getImpl().unBindService()

    @Test
    fun checkUpdateShowsTheNewVersionAndDownloadsIt() {
        signIn("20230001")
        bindDownloader()
        val app = RuntimeEnvironment.getApplication()
        installedVersion(1)

        val screen = Robolectric.buildActivity(CheckUpdateActivity::class.java).setup().get()
        assertEquals("当前版本: 1.0.1", screen.requireViewById<TextView>(R.id.tv_version).text)
        val newVersion = screen.requireViewById<TextView>(R.id.tv_version_new)
        // The version reply comes asynchronously, so the test waits for the label.
        waitUntil { newVersion.text == "已有新版本：1.0.1" }
        assertEquals("1. 修复已知问题\n2. 优化学习记录", screen.requireViewById<TextView>(R.id.tvVersionContent).text)
        val progress = screen.requireViewById<View>(R.id.llProgress)
        val update = screen.requireViewById<View>(R.id.tvUpdate)
        // Pressing update swaps the button for the progress bar until the download ends.
        update.performClick()
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(View.GONE, update.visibility)
        // The downloader reports through delayed messages: let the main looper's clock run.
        val install = waitFor { shadowOf(app.mainLooper).idleFor(Duration.ofMillis(50)); nextStarted() }
        // The install intent carries the package MIME type and points at the saved file, which
        // holds all 300,000 bytes; the progress bar is hidden again.
        assertEquals("application/vnd.android.package-archive", install.type)
        val apk = File(Constants.downLoadPath, "1.0.1.apk")
        assertTrue(install.data.toString().endsWith(apk.name))
        assertEquals(300_000L, apk.length())
        assertEquals(View.GONE, progress.visibility)
        // Cancel (a download too short to catch running here) brings the update button back.
        screen.requireViewById<View>(R.id.ivCancel).performClick()
        assertEquals(View.VISIBLE, update.visibility)
    }

    @Test
    fun clearCacheEmptiesTheChosenParts() {
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "page.bin").apply { writeBytes(ByteArray(2048)) }
        val downloads = File(Constants.downLoadPath).apply { deleteRecursively(); mkdirs() }
        val downloaded = File(downloads, "file.pdf").apply { writeBytes(ByteArray(3072)) }
        val screen = Robolectric.buildActivity(ClearCacheActivity::class.java).setup().get()
        val cache = screen.requireViewById<SuperTextView>(R.id.stvSystem)
        val download = screen.requireViewById<SuperTextView>(R.id.stvVideoClean)
        val clean = screen.requireViewById<View>(R.id.sbClean)
        // Each row's size is the third child of its SuperTextView; 2048 and 3072 bytes show as
        // 2.000KB and 3.000KB.
        val sizes = { listOf(cache, download).map { (it.getChildAt(2) as TextView).text.toString() } }
        assertEquals(listOf("2.000KB", "3.000KB"), sizes())

        assertFalse(clean.isEnabled)
        // Each row click toggles that row's selection, and the clean button is enabled while any
        // row is selected. Download on, cache on, download off leaves cache selected; cache off
        // leaves none.
        download.performClick()
        cache.performClick()
        download.performClick()
        assertTrue(clean.isEnabled)
        cache.performClick()
        assertFalse(clean.isEnabled)

        // Only downloads are selected: the PDF goes, the cache file stays, and the cleaned row's
        // size text becomes empty.
        download.performClick()
        clean.performClick()
        assertFalse(downloaded.exists())
        assertTrue(cached.exists())
        assertEquals(listOf("2.000KB", ""), sizes())
        // Cache is selected next: its file goes and its size reads 0.000B.
        cache.performClick()
        clean.performClick()
        assertFalse(cached.exists())
        assertEquals(listOf("0.000B", ""), sizes())
    }

    @Test
    fun aboutUsShowsTheVersionAndChecksForUpdates() {
        installedVersion(2)
        val screen = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("当前版本: 1.0.2", screen.requireViewById<TextView>(R.id.tvVersion).text)
        val check = screen.requireViewById<View>(R.id.tvCheckUpdate)
        check.performClick()
        // With version 2 installed the check finds nothing newer and toasts; with version 1 it
        // starts CheckUpdateActivity.
        waitUntil { ShadowToast.getTextOfLatestToast() == "当前是最新版本" }
        installedVersion(1)
        check.performClick()
        assertEquals(CheckUpdateActivity::class.java.name, waitFor { nextStarted() }.component!!.className)
    }
}
