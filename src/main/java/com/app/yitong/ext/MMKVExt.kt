/*
 * Reads and writes user and session values in MMKV's default instance, with a get/set/remove trio
 * for each key. Missing strings read as empty and missing booleans as false, so callers cannot
 * tell an absent value from a stored empty or false one. Every accessor needs MMKV.initialize to
 * have run in the application.
 */
package com.app.yitong.ext

import com.tencent.mmkv.MMKV

/**
 * 用户信息保存在 MMKV
 */
private fun getString(key: String): String = MMKV.defaultMMKV().getString(key, "") ?: ""

/**
 * setToken and setUserName pass nullable values through here unchanged. The getString above turns
 * a null read back into an empty string.
 */
private fun putString(key: String, value: String?) {
    MMKV.defaultMMKV().putString(key, value)
}

private fun remove(key: String) {
    MMKV.defaultMMKV().remove(key)
}

fun getToken() = getString("token")
fun setToken(token: String?) = putString("token", token)
fun removeToken() = remove("token")

fun getApiDomain() = getString("apiDomain")
fun setApiDomain(apiDomain: String) = putString("apiDomain", apiDomain)
fun removeApiDomain() = remove("apiDomain")

fun getOrgName() = getString("orgName")
fun setOrgName(orgName: String) = putString("orgName", orgName)
fun removeOrgName() = remove("orgName")

fun getMajorLevel() = getString("majorLevel")
fun setMajorLevel(majorLevel: String) = putString("majorLevel", majorLevel)
fun removeMajorLevel() = remove("majorLevel")

fun getMajorName() = getString("majorName")
fun setMajorName(majorName: String) = putString("majorName", majorName)
fun removeMajorName() = remove("majorName")

fun getH5Url() = getString("h5Url")
fun setH5Url(h5Url: String) = putString("h5Url", h5Url)
fun removeH5Url() = remove("h5Url")

fun getUserName() = getString("userName")
fun setUserName(userName: String?) = putString("userName", userName)
fun removeUserName() = remove("userName")

/**
 * Booleans skip the string helpers. removeMajorStatus still uses the shared remove, which deletes
 * by key whatever the stored type.
 */
fun getMajorStatus() = MMKV.defaultMMKV().getBoolean("majorStatus", false)
fun setMajorStatus(majorStatus: Boolean) {
    MMKV.defaultMMKV().putBoolean("majorStatus", majorStatus)
}
fun removeMajorStatus() = remove("majorStatus")

//是否已登录
val loginState: Boolean
    get() = MMKV.defaultMMKV().getBoolean("loginState", false)

/**
 * The writer for the read-only loginState property above. This key has no remove function, so
 * sign-out has to store false.
 */
fun setLoginState(loginState: Boolean) {
    MMKV.defaultMMKV().putBoolean("loginState", loginState)
}
