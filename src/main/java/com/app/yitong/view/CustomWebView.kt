/*
 * A WebView from the com.tencent.smtt SDK that reports each new vertical scroll offset to one
 * optional listener after the base class handles the scroll.
 */
package com.app.yitong.view

import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView

class CustomWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {
    var mScrollListener: IScrollListener? = null

    fun setOnScrollListener(listener: IScrollListener?) {
        mScrollListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Only the new top offset t is passed on; the horizontal and old offsets are dropped.
        mScrollListener?.onScrollChanged(t)
    }

    //自定义滚动监听接口
    interface IScrollListener {
        fun onScrollChanged(scrollY: Int)
    }
}
