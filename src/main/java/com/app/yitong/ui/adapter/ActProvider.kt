/*
 * Binds second-level catalogue rows (ActBean) in the node adapter. Each row shows the act name, a
 * points label with trailing zeros trimmed, an icon chosen by actType, and a state label with
 * matching colours. A row flagged isLearning is highlighted with a blue name, and its state comes
 * from progress. Other rows take their text and colours from actState.
 */
package com.app.yitong.ui.adapter

import android.graphics.Color
import com.app.yitong.R
import com.app.yitong.data.bean.ActBean
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ActProvider : BaseNodeProvider() {
    override val layoutId: Int = R.layout.item_course_catalogue_second

    /**
     * Must equal the value CourseCatalogueAdapter.getItemType returns for ActBean, which is 1.
     */
    override val itemViewType: Int = 1

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val entity = item as ActBean
        helper.setText(R.id.tvActName, entity.actName)

        // A null or empty actPoint shows "记0分". Otherwise, for example, "2.50" is trimmed and
        // shown as "记2.5分".
        if (entity.actPoint.isNullOrEmpty()){
            helper.setText(R.id.tvActPoint,"记0分")
        } else {
            helper.setText(R.id.tvActPoint, "记${numberRemovePointZero(entity.actPoint)}分")
        }
        // An actType outside 1–4 sets no icon.
        when (entity.actType) {
            1 -> helper.setImageResource(R.id.ivAct, R.mipmap.icon_catalogue_video)
            2 -> helper.setImageResource(R.id.ivAct, R.mipmap.icon_catalogue_txt)
            3 -> helper.setImageResource(R.id.ivAct, R.mipmap.icon_catalogue_test)
            4 -> helper.setImageResource(R.id.ivAct, R.mipmap.icon_catalogue_discuss)
        }
        if (entity.isLearning){
            if (entity.progress.isNullOrEmpty()){
                helper.setText(R.id.tvActState, "已学0%")
                helper.setTextColor(R.id.tvActPoint, Color.parseColor("#8ABBFF"))
                helper.setTextColor(R.id.tvActState, Color.parseColor("#8ABBFF"))
                helper.setTextColor(R.id.tvLine,  Color.parseColor("#8ABBFF"))
            }else if (entity.progress == "100"){
                helper.setText(R.id.tvActState, "已完成")
                helper.setTextColor(R.id.tvActPoint, Color.parseColor("#BCC3CD"))
                helper.setTextColor(R.id.tvActState,  Color.parseColor("#BCC3CD"))
                helper.setTextColor(R.id.tvLine,  Color.parseColor("#BCC3CD"))
            }else{
                helper.setText(R.id.tvActState, "已学${entity.progress}%")
                helper.setTextColor(R.id.tvActPoint,  Color.parseColor("#8ABBFF"))
                helper.setTextColor(R.id.tvActState,  Color.parseColor("#8ABBFF"))
                helper.setTextColor(R.id.tvLine, Color.parseColor("#8ABBFF"))
            }
            // The current act's name is always blue, whatever its progress.
            helper.setTextColor(R.id.tvActName,  Color.parseColor("#1677FF"))
        }else{
            // An actState outside 1–3 sets no text or colours.
            when (entity.actState) {
                //未学习
                1 -> {
                    helper.setText(R.id.tvActState, "未学习")
                    helper.setTextColor(R.id.tvActName,  Color.parseColor("#313A4E"))
                    helper.setTextColor(R.id.tvActPoint,  Color.parseColor("#BCC3CD"))
                    helper.setTextColor(R.id.tvActState,  Color.parseColor("#BCC3CD"))
                    helper.setTextColor(R.id.tvLine,  Color.parseColor("#BCC3CD"))
                }
                //学习中
                2 -> {
                    if (entity.progress.isNullOrEmpty()){
                        helper.setText(R.id.tvActState, "已学0%")
                    }else{
                        helper.setText(R.id.tvActState, "已学${entity.progress}%")
                    }
                    helper.setTextColor(R.id.tvActName,  Color.parseColor("#313A4E"))
                    helper.setTextColor(R.id.tvActPoint,  Color.parseColor("#8ABBFF"))
                    helper.setTextColor(R.id.tvActState,  Color.parseColor("#8ABBFF"))
                    helper.setTextColor(R.id.tvLine, Color.parseColor("#8ABBFF"))
                }
                //已完成
                3 -> {
                    helper.setText(R.id.tvActState, "已完成")
                    helper.setTextColor(R.id.tvActName, Color.parseColor("#BCC3CD"))
                    helper.setTextColor(R.id.tvActPoint, Color.parseColor("#BCC3CD"))
                    helper.setTextColor(R.id.tvActState, Color.parseColor("#BCC3CD"))
                    helper.setTextColor(R.id.tvLine, Color.parseColor("#BCC3CD"))
                }
            }
        }
    }

    /**
     * Trims only when a dot appears after the first character. The regex removes every trailing
     * zero, then a bare trailing dot: "3.500" becomes "3.5" and "3.00" becomes "3". "10" and ".50"
     * are returned unchanged.
     */
    private fun numberRemovePointZero(number: String?): String? {
        if (number == null) {
            return null
        }
        var s = number
        if (s.indexOf(".") > 0) { //判断是否有小数位
            s = s.replace("0+?$".toRegex(), "") //去掉多余的0
            s = s.replace("[.]$".toRegex(), "") //如最后一位是. 则去掉
        }
        return s
    }
}
