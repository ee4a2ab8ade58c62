/*
 * View helpers: the app theme id, a per-view click throttle, and a check that two URLs share
 * scheme, host and port.
 */
package com.app.yitong.ext

import android.net.Uri
import android.os.SystemClock
import android.view.View
import com.app.yitong.R

val appTheme = R.style.AppTheme

/**
 * 防重复点击：同一控件 500ms 内的重复点击不处理
 */
fun View.clickWithTrigger(block: (View) -> Unit) {
    // Each listener captures its own variable, so every view has a separate window. The first
    // click passes because now is at least 0.
    var nextClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now >= nextClickTime) {
            nextClickTime = now + 500
            block(it)
        }
    }
}

/**
 * 带 Phone 接口的网页只加载与其页面同源（协议、主机、端口相同）的地址
 */
fun isSameSite(page: String?, url: String?): Boolean {
    val from = Uri.parse(page ?: return false)
    val to = Uri.parse(url ?: return false)
    return from.host != null && from.scheme == to.scheme && from.host == to.host && from.port == to.port
}
