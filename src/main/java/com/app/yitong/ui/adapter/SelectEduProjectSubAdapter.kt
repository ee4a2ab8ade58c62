/*
 * Shows one college's majors with a check mark, and marks one of them as the selection when
 * setCheck is called.
 */
package com.app.yitong.ui.adapter

import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.UserMajor
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jeremyliao.liveeventbus.LiveEventBus

class SelectEduProjectSubAdapter : BaseQuickAdapter<UserMajor, BaseViewHolder>(R.layout.item_major) {

    override fun convert(holder: BaseViewHolder, item: UserMajor) {
        holder.setText(R.id.tvMajorName, item.majorName)
        holder.setText(R.id.tvMajorType, item.majorLevel)
        if (item.isCheck) {
            // Passing false to setGone shows the mark, and passing true hides it.
            holder.setGone(R.id.ivChecked, false)
        } else {
            holder.setGone(R.id.ivChecked, true)
        }
    }

    /**
     * Each row is checked only when its index equals position, so an out-of-range position clears
     * them all. The whole list is then redrawn and true is posted on the Constants.edu_select
     * event.
     */
    fun setCheck(position: Int) {
        for (index in data.indices) {
            val item = data[index]
            item.isCheck = index == position
        }
        notifyDataSetChanged()
        LiveEventBus.get(Constants.edu_select, Boolean::class.java).post(true)
    }
}
