/*
 * A GSChatView subclass with the constructor that layout inflation calls.
 */
package com.app.yitong.view

import android.content.Context
import android.util.AttributeSet
import com.gensee.view.GSChatView

class GSImplChatView(context: Context, attrs: AttributeSet?) : GSChatView(context, attrs)
