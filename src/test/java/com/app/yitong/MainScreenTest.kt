/*
 * Tests the main screen's tabs, back key, permission retry and update dialog. Top-level helpers
 * set the installed version and read activity starts one at a time. startMain builds MainActivity,
 * waits until Constants.needToken turns true, then clears the starts recorded so far, so the next
 * read sees only what the test caused. The update test varies the installed version code and
 * checks when the dialog appears, when it offers the skip link, and that a skipped version is not
 * offered again.
 */
package com.app.yitong

import android.content.pm.PackageManager.PERMISSION_DENIED
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.VersionBean
import com.app.yitong.ui.CheckUpdateActivity
import com.app.yitong.ui.MainActivity
import com.app.yitong.ui.dialog.UpdateDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Sets the installed app's version (code n, name "1.0.n"), which the update checks compare with the server's 2. */
fun installedVersion(code: Int) {
    // Changes the package info Robolectric reports for the app, so the new code and name are read
    // on the next lookup.
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply {
        versionCode = code
        versionName = "1.0.$code"
    }
}

/** The latest activity start not yet looked at, or null. */
fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** MainActivity once its update check has answered; its permission request is not counted as a start. */
fun AppTest.startMain(): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The flag marks that the update check has answered; the wait has no fixed length.
    waitUntil { Constants.needToken }
    // Drops earlier starts, so nextStarted returns only later ones.
    shadowOf(main.application).clearNextStartedActivities()
    return main
}

/** The main screen, and the rule of its update dialog. */
class MainScreenTest : AppTest() {

    @Test
    fun tabsKeepTheirStateAndASecondKeyPressExits() {
        signIn("20230001")
        val main = startMain()
        val fragments = main.supportFragmentManager
        val learn = fragments.findFragmentByTag("fragment0")!!
        val nav = main.requireViewById<BottomNavigationView>(R.id.bottom_nav_view)
        // The loop ends on the learn tab. Its fragment must be the same instance and shown, with
        // tabs 1 to 3 hidden, so switching hides fragments rather than replacing them.
        for (item in listOf(R.id.home_live, R.id.home_exam, R.id.home_me, R.id.home_learn)) {
            nav.selectedItemId = item
            // Runs what each selection posted before the next selection.
            shadowOf(main.mainLooper).idle()
        }
        assertSame(learn, fragments.findFragmentByTag("fragment0"))
        assertFalse(learn.isHidden)
        assertTrue((1..3).all { fragments.findFragmentByTag("fragment$it")!!.isHidden })

        val press = {
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        // Two presses in a row: the first only toasts and keeps the screen, the second finishes
        // it.
        press()
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        press()
        assertTrue(main.isFinishing)
    }

    @Test
    fun deniedPermissionsOfferARetry() {
        signIn("20230001")
        val main = startMain()
        val request = shadowOf(main).lastRequestedPermission
        // Two denials, one for each requested permission, so the arrays line up.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Deleted so the retry's folder creation can be seen.
        val downloads = File(Constants.downLoadPath).apply { deleteRecursively() }
        // Granted in the settings meanwhile: the retry checks again and makes the app's folders.
        shadowOf(main.application).grantPermissions(*request.requestedPermissions)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(main.mainLooper).idle()
        assertFalse(dialog.isShowing)
        assertTrue(downloads.isDirectory)
    }

    @Test
    fun updateDialogFollowsVersionTypeAndSkippedVersion() {
        signIn("20230001")
        installedVersion(2)
        startMain()
        assertEquals(null, ShadowDialog.getLatestDialog())

        installedVersion(1)
        val main = startMain()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // With version 1 installed, the update button starts CheckUpdateActivity while the skip
        // link stays visible.
        dialog.requireViewById<View>(R.id.sbUpdate).performClick()
        assertEquals(CheckUpdateActivity::class.java.name, nextStarted()!!.component!!.className)
        val next = dialog.requireViewById<View>(R.id.tvNext)
        assertEquals(View.VISIBLE, next.visibility)
        next.performClick()
        assertFalse(dialog.isShowing)
        // After skipping, a fresh MainActivity shows no new dialog: the latest dialog is still the
        // old one.
        startMain()
        assertSame(dialog, ShadowDialog.getLatestDialog())

        // Built directly from a bean for version 3 with 1 as its last field, this dialog has no
        // skip link.
        UpdateDialog(VersionBean(null, null, null, null, "1.0.3", 3, 1)).showInActivity(main)
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().requireViewById<View>(R.id.tvNext).visibility)
    }
}
