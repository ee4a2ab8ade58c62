/*
 * Immutable generic wrapper pairing an integer code and message with a payload; covariant T.
 */
package com.app.yitong.data.bean.base

data class YiTongResponse<out T>(
    val code: Int,
    val msg:String,
    val data: T

)
