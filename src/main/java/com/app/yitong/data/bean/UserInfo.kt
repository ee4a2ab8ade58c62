package com.app.yitong.data.bean

/**
 * key defaults to 1, like User; every other field defaults to null.
 */
data class UserInfo(
    val key: Int = 1,
    val studentId: String? = null,
    val studentName: String? = null,
    val headImage: String? = null
)
