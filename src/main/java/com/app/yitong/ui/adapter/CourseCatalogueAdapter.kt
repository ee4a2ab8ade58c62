/*
 * Two-level course catalogue adapter in which chapters span the full width and acts sit beneath
 * them. setLearning marks a single act as current and clears the rest, and getLearning finds where
 * that act sits.
 */
package com.app.yitong.ui.adapter

import com.app.yitong.data.bean.ActBean
import com.app.yitong.data.bean.ChapterBean
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * @Description : 视频文本目录适配器
 */
class CourseCatalogueAdapter : BaseNodeAdapter() {
    init {
        //注册节点Provider
        addFullSpanNodeProvider(ChapterProvider())
        addNodeProvider(ActProvider())
    }

    /**
     * Any node that is neither a chapter nor an act gets -1.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return when (node) {
            is ChapterBean -> 0
            is ActBean -> 1
            else -> -1
        }
    }

    fun setLearning(actId:String?):Int{
        // Stays 0 when no act matches, which looks the same as a match at position 0.
        var position = 0
        data.forEach {
            if (it is ActBean){
                if (it.actId == actId){
                    it.isLearning = true
                    position = getItemPosition(it)
                }else{
                    it.isLearning = false
                }
            }
        }
        // A full refresh is needed because every act row's text colours may have changed.
        notifyDataSetChanged()
        return position
    }

    fun getLearning():Int{
        var position = 0
        // If several acts are flagged, the last one in the data wins.
        data.forEach {
            if (it is ActBean){
                if (it.isLearning){
                    position = getItemPosition(it)
                }
            }
        }
        return position
    }
}
