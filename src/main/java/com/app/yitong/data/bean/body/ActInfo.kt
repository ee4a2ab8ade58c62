/*
 * Immutable value holding an activity id, name and integer type, none nullable.
 */
package com.app.yitong.data.bean.body

data class ActInfo(
    val actId: String,
    val actName: String,
    val actType: Int
)
