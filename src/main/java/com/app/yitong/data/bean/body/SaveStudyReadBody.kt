/*
 * Immutable holder of two string ids, both allowed to be null.
 */
package com.app.yitong.data.bean.body

data class SaveStudyReadBody(
    val actId:String?,
    val studentChooseId:String?,
)
