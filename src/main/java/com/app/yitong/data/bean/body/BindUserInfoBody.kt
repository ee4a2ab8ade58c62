/*
 * Immutable holder of four non-null strings: user id, password, SMS code, phone.
 */
package com.app.yitong.data.bean.body

data class BindUserInfoBody(
    val userId:String,
    val password:String,
    val smsCode:String,
    val phone:String,
)
