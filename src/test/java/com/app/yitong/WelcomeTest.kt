/*
 * Checks the splash screen. It shows the agreement dialog until "Policy" is stored true, and after
 * its three-second wait it routes a stored user: to the main screen for a single major, to the
 * project choice for several colleges, and to login with both tables emptied when the user has no
 * colleges. storeUser sets up the database and login state the splash reads. Each test destroys
 * the activities it builds before building the next.
 */
package com.app.yitong

import android.os.Looper
import android.view.View
import com.app.yitong.data.bean.User
import com.app.yitong.data.bean.UserCollege
import com.app.yitong.data.bean.UserInfo
import com.app.yitong.data.bean.UserMajor
import com.app.yitong.data.db.AppDatabase
import com.app.yitong.data.repository.LoginRepository
import com.app.yitong.data.repository.datasource.RemoteDataSource
import com.app.yitong.ext.apiDomain
import com.app.yitong.ext.getUserName
import com.app.yitong.ext.loginState
import com.app.yitong.ext.majorName
import com.app.yitong.ext.majorStatus
import com.app.yitong.ext.setLoginState
import com.app.yitong.ext.token
import com.app.yitong.ui.LoginActivity
import com.app.yitong.ui.MainActivity
import com.app.yitong.ui.SelectEduProjectActivity
import com.app.yitong.ui.WelcomeActivity
import com.blankj.utilcode.util.SPUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** SPUtils keeps its SharedPreferences across tests, so each test sets "Policy" itself. */
class WelcomeTest : AppTest() {

    /** Opens the splash screen and lets its 3 s pass; the caller destroys it (bus observers). */
    private fun welcome(): ActivityController<WelcomeActivity> =
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
            .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) }

    /** Stores the user as password login does, without choosing a major. */
    private fun storeUser(account: String) {
        // On the IO dispatcher, since the repository writes through Room, which refuses the main
        // thread.
        runBlocking(Dispatchers.IO) { LoginRepository(RemoteDataSource()).login(account, encrypt("Passw0rd!"), null) }
        setLoginState(true)
    }

    @Test
    fun agreementGatesTheApp() {
        SPUtils.getInstance().remove("Policy")
        val declined = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        // With Policy removed the dialog opens on setup; disagreeing finishes the splash and
        // leaves Policy unset.
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.tvDisagree).performClick()
        assertTrue(declined.get().isFinishing)
        assertFalse(SPUtils.getInstance().getBoolean("Policy"))
        declined.destroy()

        val agreed = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.sbAgree).performClick()
        assertTrue(SPUtils.getInstance().getBoolean("Policy"))
        // Agreeing stores Policy; the same three seconds then pass, and with no signed-in user
        // routing goes to login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        agreed.destroy()
    }

    @Test
    fun routesOneMajorToMain() {
        // Preset so no dialog opens and the splash goes straight to routing.
        SPUtils.getInstance().put("Policy", true)
        storeUser("20230001")
        val splash = welcome()
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        assertEquals("https://a.school.example", apiDomain)
        assertEquals("计算机科学与技术", majorName)
        // Routing one major stores its domain, major name, token and user name; majorStatus is
        // false here and true for the several-college account below.
        assertFalse(majorStatus)
        assertTrue(token.isNotEmpty())
        assertEquals("张一", getUserName())
        splash.destroy()

        // A college stored with a blank domain goes on with the domain stored before.
        val college = UserCollege("东城学院", "c1", "", "a1", listOf(UserMajor("本科", "e11", "计算机科学与技术", null, false)))
        runBlocking(Dispatchers.IO) { AppDatabase.getInstance().userDao().insert(User(userId = "u1", state = "0", appType = "1", collegeList = listOf(college))) }
        val again = welcome()
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        // The blank domain did not overwrite the value the first run stored.
        assertEquals("https://a.school.example", apiDomain)
        again.destroy()
    }

    @Test
    fun routesSeveralCollegesToChoiceAndEmptyListToLogout() {
        SPUtils.getInstance().put("Policy", true)
        storeUser("20230003")
        val choice = welcome()
        val intent = started()
        assertEquals(SelectEduProjectActivity::class.java.name, intent.component!!.className)
        // Type 1 is the first-time choice, shown without a back arrow (see SelectEduProjectTest).
        assertEquals(1, intent.getIntExtra("Type", 0))
        assertTrue(majorStatus)
        choice.destroy()

        runBlocking(Dispatchers.IO) {
            // A user with no collegeList, plus a matching UserInfo row.
            AppDatabase.getInstance().userDao().insert(User(userId = "u3", state = "0", appType = "1"))
            AppDatabase.getInstance().userInfoDao().insert(UserInfo(userId = "u3"))
        }
        val empty = welcome()
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        assertFalse(loginState)
        // The tables may empty after login has started, hence the wait instead of an assertion.
        waitUntil { rows("User") + rows("UserInfo") == 0 }
        empty.destroy()
    }
}
