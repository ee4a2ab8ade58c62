/*
 * Describes one college of a user; every field defaults to null.
 */
package com.app.yitong.data.bean

data class UserCollege(
    val orgName: String? = null,
    val orgId: String? = null,
    val apiDomain: String? = null,
    val userId: String? = null,
    val majorList: List<UserMajor>? = null
)
