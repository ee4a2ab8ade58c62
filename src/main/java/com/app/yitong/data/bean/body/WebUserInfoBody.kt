/*
 * Holds a student id, name and head image, each as a nullable string.
 */
package com.app.yitong.data.bean.body

data class WebUserInfoBody(
    val studentId: String?,
    val studentName: String?,
    val headImage: String?
)
