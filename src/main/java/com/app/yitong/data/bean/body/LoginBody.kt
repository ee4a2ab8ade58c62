/*
 * Immutable username and password pair; data class gives value equality and copy.
 */
package com.app.yitong.data.bean.body

data class LoginBody(
    val username:String,
    val password:String,
)
