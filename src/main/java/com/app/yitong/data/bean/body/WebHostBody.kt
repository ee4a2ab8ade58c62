/*
 * Pairs a type string with a result whose type T the caller chooses, and T may be nullable.
 */
package com.app.yitong.data.bean.body

data class WebHostBody<T>(
    val type: String,
    val result: T
)
