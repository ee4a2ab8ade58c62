package com.app.yitong.ext

import android.os.SystemClock
import android.view.View
import com.app.yitong.R

val appTheme = R.style.AppTheme

/**
 * 防重复点击：同一控件 500ms 内的重复点击不处理
 */
fun View.clickWithTrigger(block: (View) -> Unit) {
    var nextClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now >= nextClickTime) {
            nextClickTime = now + 500
            block(it)
        }
    }
}
