/*
 * Immutable holder of two nullable ids and two unchecked integer video times.
 */
package com.app.yitong.data.bean.body

data class SaveVideoBody(
    val studentChooseId:String?,
    val actId:String?,
    val videoTime:Int,
    val videoAllTime:Int,
)
