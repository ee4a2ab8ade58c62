/*
 * Holds a username, password and SMS code as three non-null, immutable strings.
 */
package com.app.yitong.data.bean.body

data class SmsLoginBody(val username: String, val password: String, val smsCode: String)
