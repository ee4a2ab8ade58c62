/*
 * Adds an Authorization header to each outgoing request when Constants.needToken is set and the
 * stored token is non-empty. Otherwise the request passes on unchanged.
 */
package com.app.yitong.data.api

import com.app.yitong.app.Constants
import com.app.yitong.ext.token
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val originRequestBuilder = chain.request().newBuilder()

        if (Constants.needToken) {
            val token = token
            if (!token.isNullOrEmpty()) {
                originRequestBuilder.addHeader("Authorization", token)
            }
        }
        return chain.proceed(originRequestBuilder.build())
    }
}
