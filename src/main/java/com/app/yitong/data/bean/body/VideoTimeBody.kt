/*
 * Wraps one non-null Int video time, with no range enforced.
 */
package com.app.yitong.data.bean.body

data class VideoTimeBody(
    val videoTime: Int
)
