package com.app.yitong

import com.app.yitong.data.db.UserInfoCase
import org.junit.Assert.assertEquals
import org.junit.Test

class ProbeTest : AppTest() {
    @Test
    fun signsIn() {
        val user = signIn("20230001")
        assertEquals("u1", user.userId)
        val info = UserInfoCase().getUserInfo()
        info.observeForever { }
        assertEquals("张一", waitFor { info.value }.studentName)
    }
}
