/*
 * Tests the education-project choice screen, a list of colleges each holding a nested list of
 * majors, and its adapter's getChecked. getChecked stores the checked major's values and points
 * RetrofitUrlManager's "apiDomain" entry at that college. The first test chooses through the
 * screen in its Type 1 and Type 2 modes and checks what is stored and signalled. The second calls
 * getChecked directly to show which stored values it overwrites and which it keeps, then confirms
 * the request host through server calls.
 */
package com.app.yitong.account

import android.app.Activity
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.app.yitong.AppTest
import com.app.yitong.R
import com.app.yitong.data.bean.UserCollege
import com.app.yitong.data.bean.UserMajor
import com.app.yitong.data.bean.base.ResultData
import com.app.yitong.data.db.UserInfoCase
import com.app.yitong.data.repository.datasource.RemoteDataSource
import com.app.yitong.ext.apiDomain
import com.app.yitong.ext.h5Url
import com.app.yitong.ext.majorLevel
import com.app.yitong.ext.majorName
import com.app.yitong.ext.orgName
import com.app.yitong.ui.MainActivity
import com.app.yitong.ui.SelectEduProjectActivity
import com.app.yitong.ui.adapter.SelectEduProjectAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** The project choice screen and SelectEduProjectAdapter.getChecked. */
class SelectEduProjectTest : AppTest() {

    /**
     * Waits until college row [college] and its inner major list are attached and filled;
     * getChildAt sees only attached views, and the rows bind after the activity starts.
     */
    private fun majors(screen: Activity, college: Int): RecyclerView = waitFor {
        screen.requireViewById<RecyclerView>(R.id.recycleView).getChildAt(college)
            ?.findViewById<RecyclerView>(R.id.subRecyclerView)?.takeIf { it.childCount > 0 }
    }

    /**
     * The title bar's back arrow: hidden for Type 1, shown for Type 2 below.
     */
    private fun back(screen: Activity) = screen.requireViewById<CommonTitleBar>(R.id.titleBar).leftImageButton.isVisible

    @Test
    fun choosesOneProjectAndSignsInWithIt() {
        signIn("20230002")
        val first = startScreen<SelectEduProjectActivity> { SelectEduProjectActivity.startActivity(app, 1) }
        assertFalse(back(first))
        val list = majors(first, 0)
        // The first college of this account lists two majors.
        assertEquals(2, list.childCount)
        first.click(R.id.sbSelect)
        // Confirming with nothing checked only toasts.
        assertEquals("请先选择教育项目", ShadowToast.getTextOfLatestToast())
        list.getChildAt(0).performClick()
        // the list is drawn again before it takes the next tap
        waitUntil { list.getChildViewHolder(list.getChildAt(1)).bindingAdapterPosition == 1 }
        list.getChildAt(1).performClick()
        val adapter = first.requireViewById<RecyclerView>(R.id.recycleView).adapter as SelectEduProjectAdapter
        // Checking the second major unchecked the first, so at most one stays checked.
        assertEquals(listOf(false, true), adapter.data[0].majorList!!.map { it.isCheck })
        waitUntil { first.requireViewById<View>(R.id.sbSelect).isEnabled }
        first.click(R.id.sbSelect)
        assertEquals(MainActivity::class.java.name, nextScreen())
        // Confirming stores the chosen college's domain, name, level and major, opens main and
        // finishes the screen.
        assertEquals(listOf("https://b.school.example", "西城学院", "本科", "工商管理"),
            listOf(apiDomain, orgName, majorLevel, majorName))
        assertTrue(first.isFinishing)

        signIn("20230003")
        val refreshes = mutableListOf<Boolean>()
        val observer = Observer<Boolean> { refreshes += it }
        // In Type 2 the screen signals its change through LiveEventBus key refresh_main; this
        // observer records each post.
        LiveEventBus.get("refresh_main", Boolean::class.java).observeForever(observer)
        val second = startScreen<SelectEduProjectActivity> { SelectEduProjectActivity.startActivity(app, 2) }
        assertTrue(back(second))
        // a major in the first college, then one in the second: only the second stays chosen
        majors(second, 0).getChildAt(0).performClick()
        majors(second, 1).getChildAt(0).performClick()
        waitUntil { second.requireViewById<View>(R.id.sbSelect).isEnabled }
        assertEquals("https://a.school.example", apiDomain) // taps store nothing until the confirm
        second.click(R.id.sbSelect)
        waitUntil { refreshes == listOf(true) }
        // Exactly one true was posted; the observer is removed so it does not outlive the test.
        LiveEventBus.get("refresh_main", Boolean::class.java).removeObserver(observer)
        assertEquals(listOf("https://b.school.example", "西城学院"), listOf(apiDomain, orgName))
        val info = UserInfoCase().getUserInfo().apply { observeForever { } }
        // The user info is fetched again under the newly chosen college, whose student id differs
        // from the first one's.
        assertEquals("B20230003", waitFor { info.value }.studentId)
        assertTrue(second.isFinishing)
    }

    @Test
    fun getCheckedStoresChosenValuesAndKeepsEarlierOnes() {
        apiDomain = "https://a.school.example"
        orgName = "旧学院"
        majorLevel = "旧层次"
        majorName = "旧专业"
        h5Url = "https://h5.old.example"
        // Old values in every store, and the request host on the first college, so that the test
        // can see which of them getChecked replaces.
        RetrofitUrlManager.getInstance().putDomain("apiDomain", apiDomain)
        val adapter = SelectEduProjectAdapter()
        adapter.setList(listOf(
            UserCollege("东城学院", "c1", "https://a.school.example", "a3",
                listOf(UserMajor("本科", "e31", "汉语言文学", "https://h5.a.school.example", false))),
            UserCollege("", "c2", "https://b.school.example", "b3", listOf(UserMajor("", "e32", "会计", null, true)))))
        assertEquals("e32", adapter.getChecked()!!.studentEnrollId)
        // apiDomain and majorName take the checked major's values, while the empty orgName and
        // level and the null h5Url leave the old ones in place.
        assertEquals(listOf("https://b.school.example", "旧学院", "旧层次", "会计", "https://h5.old.example"),
            listOf(apiDomain, orgName, majorLevel, majorName, h5Url))
        // "apiDomain" calls now go to college c2's host, the only one that knows user b3
        val token = runBlocking(Dispatchers.IO) { RemoteDataSource().getUserToken(adapter.getCheckedUserId(), "e32") }
        assertTrue(token.toString(), token is ResultData.Success)
        adapter.data[1].majorList!![0].isCheck = false
        assertNull(adapter.getChecked())
        // With nothing checked getChecked returns null and writes nothing, so majorName keeps
        // "会计".
        assertEquals("会计", majorName)
        // a college with no domain: its calls go on to the host stored before
        RetrofitUrlManager.getInstance().putDomain("apiDomain", "https://a.school.example")
        adapter.setList(listOf(UserCollege("西城学院", "c2", null, "b3", listOf(UserMajor("专科", "e32", "会计", null, true)))))
        // Only what the call stores matters; its result is not needed.
        adapter.getChecked()
        // Success for b3 shows the host is back on the second college, the apiDomain value stored
        // by the first getChecked, though putDomain had just set the first college.
        assertTrue(runBlocking(Dispatchers.IO) { RemoteDataSource().getUserToken("b3", "e32") } is ResultData.Success)
    }
}
