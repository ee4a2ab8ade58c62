/*
 * Holds the base address that Retrofit uses for every service built by BaseRetrofitClient.
 */
package com.app.yitong.data.api

const val HostUrl = "https://api.school.example"
