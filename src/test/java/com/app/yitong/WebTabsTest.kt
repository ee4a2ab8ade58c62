/*
 * Drives a signed-in user's bottom-tab main screen and checks what each tab's web view loads and
 * what the JavaScript interface registered as "Phone" does on the learn and me tabs. The tab
 * helper signs in, selects a navigation item and idles the main looper so the fragment is added.
 * The web helper then reaches the tab's system WebView through its Robolectric shadow. There,
 * lastLoadedUrl shows both page loads and the javascript: callbacks the bridge sends back. Bridge
 * methods are called directly on the interface object, as a page would call them, and their
 * effects are read from started intents, toasts, MMKV and the database.
 */
package com.app.yitong

import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.app.yitong.data.bean.UserInfo
import com.app.yitong.data.db.AppDatabase
import com.app.yitong.ext.getH5Url
import com.app.yitong.ext.getToken
import com.app.yitong.ext.h5Url
import com.app.yitong.ext.loginState
import com.app.yitong.ui.AboutUsActivity
import com.app.yitong.ui.CheckUpdateActivity
import com.app.yitong.ui.ClearCacheActivity
import com.app.yitong.ui.CustomWebActivity
import com.app.yitong.ui.ForgetPassWordActivity
import com.app.yitong.ui.LoginActivity
import com.app.yitong.ui.SelectEduProjectActivity
import com.app.yitong.ui.fragment.HomeLearnFragment
import com.app.yitong.ui.fragment.HomeMeFragment
import com.app.yitong.view.CustomWebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The web tabs and the "Phone" bridge their pages call. */
class WebTabsTest : AppTest() {

    /** The tab at [position] of a signed-in user's main screen, once its update check has answered. */
    private fun tab(item: Int, position: Int, account: String = "20230001"): Fragment {
        signIn(account)
        val main = startMain()
        // Setting selectedItemId fires the navigation listener as a tap would; the fragment exists
        // only after the looper runs.
        main.requireViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = item
        shadowOf(main.mainLooper).idle()
        // Fragments are tagged "fragment" plus their position, so position must match the item:
        // learn 0, exam 2, me 3.
        return main.supportFragmentManager.findFragmentByTag("fragment$position")!!
    }

    /** The system WebView the X5 view of [tab] works through. */
    private fun web(tab: Fragment) =
        shadowOf(tab.requireView().findViewById<CustomWebView>(R.id.webView)!!.view as WebView)

    /**
     * mEnableRefresh is private to SmartRefreshLayout, so it is read by reflection on that field
     * name.
     */
    private fun refreshEnabled(tab: Fragment) = SmartRefreshLayout::class.java.getDeclaredField("mEnableRefresh")
        .apply { isAccessible = true }.getBoolean(tab.requireView().findViewById(R.id.refreshLayout))


    @Test
    fun learnTabBridgeAnswersThePageAndOpensLinks() {
        val learn = tab(R.id.home_learn, 0)
        val web = web(learn)
        assertEquals("https://app.h5.example/#/pages/tabs/learn/index", web.lastLoadedUrl)
        val phone = web.getJavascriptInterface("Phone") as HomeLearnFragment.CustomWebApp

        phone.needToken()
        // needToken answers at once by loading a javascript: URL that calls appCallback with JSON
        // carrying the stored token and the signed-in college's apiDomain.
        assertTrue(web.lastLoadedUrl.startsWith("javascript:appCallback('{\"type\":\"needToken\""))
        assertTrue(web.lastLoadedUrl.contains("\"token\":\"${getToken()}\",\"apiDomain\":\"https://a.school.example\""))
        phone.needUserInfo()
        // needUserInfo answers only after the user info is read, so the test polls instead of
        // asserting at once.
        waitUntil { web.lastLoadedUrl.contains("\"type\":\"needUserInfo\",\"result\":{\"studentId\":\"A20230001\",\"studentName\":\"张一\"") }

        phone.goNativeWeb("https://app.h5.example/#/pages/learn/course")
        assertEquals("https://app.h5.example/#/pages/learn/course", web.lastLoadedUrl)
        // Another site's page or a file would get the bridge and its token: it stays out.
        phone.goNativeWeb("https://h5.a.school.example/page")
        phone.goNativeWeb("file:///sdcard/page.html")
        assertEquals("https://app.h5.example/#/pages/learn/course", web.lastLoadedUrl)
        // goSecondWeb accepts another site's page, but opens it in a separate CustomWebActivity
        // with the address as the URL extra, not in this web view.
        phone.goSecondWeb("https://h5.a.school.example/second")
        val second = nextStarted()!!
        assertEquals(CustomWebActivity::class.java.name, second.component!!.className)
        assertEquals("https://h5.a.school.example/second", second.getStringExtra("URL"))

        val reloads = web.reloadInvocations
        phone.doRefresh()
        // reloadInvocations counts reload calls, so doRefresh must raise it by exactly one.
        assertEquals(reloads + 1, web.reloadInvocations)
        phone.disableRefresh()
        assertFalse(refreshEnabled(learn))
        phone.openRefresh()
        assertTrue(refreshEnabled(learn))

        phone.tokenOverdue()
        // An expired token opens login, empties the token and sets login_timeout in MMKV.
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        assertEquals("", getToken())
        assertTrue(MMKV.defaultMMKV().getBoolean("login_timeout", false))
    }

    @Test
    fun examTabFetchesItsAddressAndLoadsTheExamListWithTheToken() {
        val web = web(tab(R.id.home_exam, 2))
        // The exam tab has no fixed address; it loads only once the H5 address for the chosen
        // major has been fetched, so the test waits for any load.
        waitUntil { web.lastLoadedUrl != null }
        // The fetched H5 address plus the exam-list route, with the token as a query parameter;
        // the fetched address is also stored for getH5Url.
        assertEquals("https://h5.a.school.example/#/app-exam-list?token=${getToken()}", web.lastLoadedUrl)
        assertEquals("https://h5.a.school.example", getH5Url())
    }

    /** 20230004's major has no H5 address: the one stored at an earlier choice stays in use. */
    @Test
    fun examTabKeepsTheStoredAddressWhenTheServerGivesNone() {
        // Preset so the assertion below can tell that the stored address was neither emptied nor
        // replaced.
        h5Url = "https://h5.a.school.example"
        val web = web(tab(R.id.home_exam, 2, "20230004"))
        waitUntil { web.lastLoadedUrl != null }
        assertEquals("https://h5.a.school.example/#/app-exam-list?token=${getToken()}", web.lastLoadedUrl)
    }

    @Test
    fun meTabBridgeOpensTheSettingsScreensAndLogsOut() {
        val me = tab(R.id.home_me, 3)
        val web = web(me)
        assertEquals("https://mobile.example/#/pages/tabs/user/index", web.lastLoadedUrl)
        val settings = (me.requireView().requireViewById<CustomWebView>(R.id.webView).view as WebView).settings
        // Pages loaded from file URLs may reach neither other files nor other origins here.
        assertFalse(settings.allowFileAccessFromFileURLs || settings.allowUniversalAccessFromFileURLs)
        val phone = web.getJavascriptInterface("Phone") as HomeMeFragment.CustomWebApp
        phone.goForgetPassWord()
        val forget = nextStarted()!!
        assertEquals(ForgetPassWordActivity::class.java.name, forget.component!!.className)
        // Type 2 opens these screens in the mode reached from settings: the reset screen under its
        // change-password title and the project choice with a back arrow (see AccountTest and
        // SelectEduProjectTest).
        assertEquals(2, forget.getIntExtra("Type", 0))
        phone.goMajorSelect()
        val select = nextStarted()!!
        assertEquals(SelectEduProjectActivity::class.java.name, select.component!!.className)
        assertEquals(2, select.getIntExtra("Type", 0))
        phone.goAboutUs()
        assertEquals(AboutUsActivity::class.java.name, started().component!!.className)
        phone.goClearCache()
        assertEquals(ClearCacheActivity::class.java.name, started().component!!.className)

        installedVersion(1)
        phone.goCheckUpdate()
        // With installedVersion(1) the update screen opens once the version answer arrives, hence
        // waitFor; with 2 no screen opens and only the up-to-date toast shows.
        assertEquals(CheckUpdateActivity::class.java.name, waitFor { nextStarted() }.component!!.className)
        installedVersion(2)
        phone.goCheckUpdate()
        waitUntil { ShadowToast.getTextOfLatestToast() == "当前是最新版本" }

        // The page's user info observer outlives the logout, which empties the table under it.
        phone.needUserInfo()
        waitUntil { web.lastLoadedUrl.contains("\"type\":\"needUserInfo\"") }
        val rows = mutableListOf<UserInfo?>()
        // Collects every value the UserInfo LiveData emits; the last turning null shows that
        // doLogout emptied the table.
        AppDatabase.getInstance().userInfoDao().loadUserInfo().observeForever { rows += it }
        waitUntil { rows.isNotEmpty() }
        phone.doLogout()
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        waitUntil { rows.last() == null }
        val settled = System.currentTimeMillis() + 300
        waitUntil { System.currentTimeMillis() > settled }
        // After 300 ms with no new start, the page's still-attached observer has not answered the
        // emptied table by opening another screen.
        assertEquals(null, nextStarted())
        assertFalse(loginState)
        assertEquals("", getToken())
        // Unlike tokenOverdue, a plain logout leaves login_timeout false.
        assertFalse(MMKV.defaultMMKV().getBoolean("login_timeout", false))
    }
}
