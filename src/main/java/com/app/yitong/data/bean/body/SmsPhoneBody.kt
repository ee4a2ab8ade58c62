/*
 * Wraps a single non-null phone string in an immutable data class.
 */
package com.app.yitong.data.bean.body

data class SmsPhoneBody(
    val phone: String
)
