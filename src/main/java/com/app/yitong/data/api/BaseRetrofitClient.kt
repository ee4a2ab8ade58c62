/*
 * Builds Retrofit services over an OkHttpClient that adds the auth header, logs each call and lets
 * RetrofitUrlManager switch hosts per request.
 */
package com.app.yitong.data.api

import java.util.concurrent.TimeUnit
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import timber.log.Timber

abstract class BaseRetrofitClient {
    // Logs url, duration and body of each response, then rebuilds the consumed body
    private val mLoggingInterceptor: Interceptor = Interceptor { chain ->
        val request = chain.request()

        val t1 = System.nanoTime()

        val response = chain.proceed(chain.request())

        val t2 = System.nanoTime()

        val mediaType = response.body?.contentType()
        // string() reads the whole body and closes it, so the body can be read only once. A null
        // body gives null content, and the rebuilt response then has no body either.
        val content = response.body?.string()

        Timber.tag("YiTongApp")
            .d("request url:" + request.url + "\n" + "time:" + (t2 - t1) / 1e6 + "\n" + "body:" + content + "\n")

        response.newBuilder()
            .body(content?.toResponseBody(mediaType)).build()
    }

    /**
     * The getter builds a fresh client on every access, and getService reads it once per service
     * it creates.
     */
    private val client: OkHttpClient
        get() {
            val builder = OkHttpClient.Builder()
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
            // Application interceptors run in the order they are added, so the Authorization
            // header is already set when both loggers see the request.
            builder.addInterceptor(HeaderInterceptor()).addInterceptor(httpLoggingInterceptor)
                .addInterceptor(mLoggingInterceptor)
                .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS).readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)

            return RetrofitUrlManager.getInstance().with(builder).build()
        }

    fun <S> getService(serviceClass: Class<S>): S {
        // Retrofit tries converters in order: scalars handles String and primitive types first,
        // and Gson handles the rest.
        return Retrofit.Builder().client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create()).baseUrl(HostUrl).build()
            .create(serviceClass)
    }

    companion object {
        private const val TIME_OUT = 15
    }
}
