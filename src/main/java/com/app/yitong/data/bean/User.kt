package com.app.yitong.data.bean

/**
 * key defaults to 1; a missing collegeList stays null, not an empty list.
 */
data class User(
    val key: Int = 1,
    val userId: String?,
    val state: String?,
    val appType: String?,
    val collegeList: List<UserCollege>? = null
)
