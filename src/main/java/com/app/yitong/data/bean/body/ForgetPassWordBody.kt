/*
 * Immutable holder of username, password, SMS code and phone, all non-null strings.
 */
package com.app.yitong.data.bean.body

data class ForgetPassWordBody(
    val username:String,
    val password:String,
    val smsCode:String,
    val phone:String,
)
