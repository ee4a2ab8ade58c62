/*
 * Creates the ApiService once, on first access to service.
 */
package com.app.yitong.data.api

/**
 * 默认域名模式
 */
class RetrofitClient : BaseRetrofitClient() {
    /**
     * 获取ApiService
     */
    val service by lazy {
        getService(ApiService::class.java)
    }
}
