/*
 * A GSQaView subclass with the constructor that layout inflation calls.
 */
package com.app.yitong.view

import android.content.Context
import android.util.AttributeSet
import com.gensee.view.GSQaView

class GSImplQaView(context: Context, attrs: AttributeSet?) : GSQaView(context, attrs)
