/*
 * A click throttle with one window shared by every caller, unlike the per-view clickWithTrigger.
 */
package com.app.yitong.util

import android.os.SystemClock

object DoubleClickUtil {

    /**
     * Static state, so a click on one control blocks every other control for 500 ms.
     */
    private var nextClickTime = 0L

    /**
     * 可以处理本次点击时返回 true，500ms 内的重复点击返回 false
     */
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now < nextClickTime) return false
        nextClickTime = now + 500
        return true
    }
}
