/*
 * Carries a user id and a student enroll id, and either may be null.
 */
package com.app.yitong.data.bean.body

data class UserTokenBody(
    val userId: String?,
    val studentEnrollId: String?
)
