/*
 * Immutable holder of three string ids, each of which may be null.
 */
package com.app.yitong.data.bean.body

data class CourseInfoBody(
    val termCourseId: String?,
    val actId: String?,
    val studentChooseId: String?,
)
