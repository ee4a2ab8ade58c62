/*
 * Video details; videoUrl, progress and videoTitleUrl may be null, other fields not.
 */
package com.app.yitong.data.bean

data class VideoInfoBean(
    val videoUrl: String?,
    val mustTime: Int,
    val videoTime: Int,
    val actPoint: String,
    val progress: String?,
    val score: String,
    val videoTitleUrl: String?
)
