/*
 * Wraps the MMKVExt accessors as top-level properties; each read and write goes straight to MMKV,
 * with nothing cached. token has no setter, so it changes only through setToken.
 */
package com.app.yitong.ext

/**
 * MMKVExt 中各项的属性写法
 */
val token: String
    get() = getToken()

var apiDomain: String
    get() = getApiDomain()
    set(value) = setApiDomain(value)

var orgName: String
    get() = getOrgName()
    set(value) = setOrgName(value)

var majorLevel: String
    get() = getMajorLevel()
    set(value) = setMajorLevel(value)

var majorName: String
    get() = getMajorName()
    set(value) = setMajorName(value)

var h5Url: String
    get() = getH5Url()
    set(value) = setH5Url(value)

var majorStatus: Boolean
    get() = getMajorStatus()
    set(value) = setMajorStatus(value)
