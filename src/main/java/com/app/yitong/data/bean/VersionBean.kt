package com.app.yitong.data.bean

/**
 * versionNumber and updateType are the only non-null fields. Every text field may be null.
 */
data class VersionBean(
    // 应用名
    val appName: String?,
    // 应用包名
    val appCode: String?,
    // 下载链接
    val downUrl: String?,
    // 更新内容
    val versionContent: String?,
    // 版本号名
    val versionName: String?,
    // 版本号码
    val versionNumber: Int,
    // 更新类型
    val updateType: Int
)
