/*
 * Describes one learning activity as a leaf in the adapter's node tree. childNode is always null,
 * so it never expands, and only isLearning can change.
 */
package com.app.yitong.data.bean

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

data class ActBean(
    val actId: String,
    val actName: String,
    val actType: Int,
    val actPoint: String?,
    val progress: String?,
    val score: String,
    val actState: Int,
    var isLearning: Boolean
) :
    BaseExpandNode() {
    override val childNode: MutableList<BaseNode>?
        get() = null
}
