/*
 * Describes a chapter node whose children are its activities. actList is cast to a BaseNode list,
 * and a null actList means no children.
 */
package com.app.yitong.data.bean

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

data class ChapterBean(
    val chapterId: String,
    val chapterName: String,
    val actList: MutableList<ActBean>?
) :
    BaseExpandNode() {
    override val childNode: MutableList<BaseNode>?
        get() = actList as MutableList<BaseNode>?
}
