/*
 * Holds a live stream's type and open flag, which default to 0 and false.
 */
package com.app.yitong.data.bean

data class LiveStreamingBean(
    var type: Int = 0,
    var isOpen: Boolean = false
)
