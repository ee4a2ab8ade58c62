/*
 * A seek bar that, while seekAble is false, takes every touch and shows a short toast instead of
 * letting the thumb move.
 */
package com.app.yitong.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar
import com.blankj.utilcode.util.ToastUtils

class CustomVideoSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatSeekBar(context, attrs) {

    var seekAble = true

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (seekAble) return super.onTouchEvent(event)
        ToastUtils.showShort("未完成观看要求，不允许拖动或快进")
        // Returning true consumes the event.
        return true
    }
}
