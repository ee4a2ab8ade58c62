package com.app.yitong.util

/**
 * 页面状态：加载中、成功数据、错误信息、结束（无数据）、错误码
 */
class ListModel<out T>(
    val showSuccess: T? = null,
    val showLoading: Boolean = false,
    val showError: String? = null,
    val showEnd: Boolean = false,
    val errorCode: Int? = null
)
