/*
 * Holds a token with integer appType and state; only token is nullable.
 */
package com.app.yitong.data.bean

data class UserToken(
    val appType: Int,
    val state: Int,
    val token: String?
)
