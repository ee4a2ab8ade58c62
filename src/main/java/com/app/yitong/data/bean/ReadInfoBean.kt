/*
 * Carries the reading activity data from getReadActInfo; content and URL may be null.
 */
package com.app.yitong.data.bean

data class ReadInfoBean(
    val actPoint: Double,
    val readContent: String?,
    val readUrl: String?,
    val readType: Int
)
