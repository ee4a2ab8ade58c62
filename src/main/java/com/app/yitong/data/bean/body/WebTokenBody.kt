/*
 * Bundles a token, two domains, version info, org name and major details. Every field is a
 * non-null string except the majorStatus Boolean.
 */
package com.app.yitong.data.bean.body

data class WebTokenBody(
    val token: String,
    val apiDomain: String,
    val versionInfo: String,
    val orgName: String,
    val majorLevel: String,
    val majorName: String,
    val h5Domain: String,
    val majorStatus: Boolean
)
