/*
 * Carries one nullable h5Url value in a Kotlin data class.
 */
package com.app.yitong.data.bean

data class UrlInfoBean(
    val h5Url: String?
)
