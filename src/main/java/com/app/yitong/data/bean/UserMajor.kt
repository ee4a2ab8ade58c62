/*
 * Describes one major; only isCheck is mutable and has no default.
 */
package com.app.yitong.data.bean

data class UserMajor(
    val majorLevel: String? = null,
    val studentEnrollId: String? = null,
    val majorName: String? = null,
    val h5Url: String? = null,
    var isCheck: Boolean
)
