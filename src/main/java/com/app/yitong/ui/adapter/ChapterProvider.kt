/*
 * Binds first-level chapter rows, showing the chapter name and a down or side arrow that follows
 * the expanded state. Tapping a row toggles its children through the adapter.
 */
package com.app.yitong.ui.adapter

import android.view.View
import com.app.yitong.R
import com.app.yitong.data.bean.ChapterBean
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * @Description : 一级适配器
 */
class ChapterProvider : BaseNodeProvider() {
    override val layoutId: Int = R.layout.item_course_catalogue_first

    /**
     * Matches the value 0 that CourseCatalogueAdapter.getItemType returns for ChapterBean.
     */
    override val itemViewType: Int = 0

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val entity = item as ChapterBean
        helper.setText(R.id.tvChapterName, entity.chapterName)
        if (entity.isExpanded){
            helper.setImageResource(R.id.ivArrow,R.mipmap.icon_catalog_arrow_down)
        }else{
            helper.setImageResource(R.id.ivArrow,R.mipmap.icon_catalog_arrow)
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        getAdapter()?.expandOrCollapse(position)
    }
}
