/*
 * Checks that a version-1 database written with raw SQL is upgraded by AppDatabase with its User
 * row kept and the columns version 1 lacked reading null. It then checks that a later sign-in
 * leaves one row each in User and UserInfo, whose college list and student name come back through
 * UserCase and UserInfoCase. The top-level rows helper is also used by the splash tests.
 */
package com.app.yitong

import android.database.sqlite.SQLiteDatabase
import com.app.yitong.data.db.AppDatabase
import com.app.yitong.data.db.CollegeConverter
import com.app.yitong.data.db.UserCase
import com.app.yitong.data.db.UserInfoCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Rows of a table in the app's database (Room refuses queries on the main thread). */
fun rows(table: String): Int = runBlocking(Dispatchers.IO) {
    // COUNT(*) yields one row of one column, so moveToFirst then getInt(0) is the count; use
    // closes the cursor even if reading throws.
    AppDatabase.getInstance().openHelper.readableDatabase.query("SELECT COUNT(*) FROM $table").use { it.moveToFirst(); it.getInt(0) }
}

class UserDbTest : AppTest() {

    @Test
    fun userSurvivesMigrationsAndLoginKeepsOneRowEach() {
        val colleges = """[{"orgName":"东城学院","userId":"a1"}]"""
        val file = RuntimeEnvironment.getApplication().getDatabasePath("YiTong.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE User (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 1, `collegeList` TEXT)")
            it.execSQL("CREATE TABLE UserInfo (`key` INTEGER NOT NULL, `userId` TEXT, `studentId` TEXT, `studentName` TEXT, `imageUrl` TEXT, PRIMARY KEY(`key`))")
            it.execSQL("INSERT INTO User (`key`, collegeList) VALUES (1, ?)", arrayOf(colleges))
            it.execSQL("INSERT INTO UserInfo (`key`, userId) VALUES (1, 'u0')")
            // A version below AppDatabase's own makes the getInstance call below upgrade this file
            // instead of creating it afresh.
            it.version = 1
        }
        val row = runBlocking(Dispatchers.IO) {
            AppDatabase.getInstance().openHelper.readableDatabase
                .query("SELECT `key`, userId, state, appType, collegeList FROM User").use { c ->
                    List(c.count) { c.moveToPosition(it); List(5) { i -> c.getString(i) } }
                }
        }
        // One row: the key and the college JSON unchanged; userId, state and appType, absent from
        // the version-1 table, null.
        assertEquals(listOf(listOf("1", null, null, null, colleges)), row)

        signIn("20230003")
        // Still one row per table after sign-in, not a second one beside the old key-1 row.
        assertEquals(listOf(1, 1), listOf(rows("User"), rows("UserInfo")))
        // Room's LiveData runs its query only while observed, hence the empty observer before
        // waitFor reads the value.
        val stored = UserCase().getUserCollegeList().also { it.observeForever { } }
        // The signed-in account's two colleges have replaced the single one written above.
        val list = CollegeConverter().stringToObject(waitFor { stored.value })!!
        assertEquals(listOf("https://a.school.example", "https://b.school.example"), list.map { it.apiDomain })
        assertEquals("e32", list[1].majorList!![0].studentEnrollId)
        val info = UserInfoCase().getUserInfo().also { it.observeForever { } }
        assertEquals("王三", waitFor { info.value }.studentName)
    }
}
