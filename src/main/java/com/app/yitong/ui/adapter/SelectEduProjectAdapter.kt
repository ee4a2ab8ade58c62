/*
 * Binds colleges to rows, and each row lists that college's majors through its own sub-adapter. A
 * tap in any sub-list unchecks majors in every other college, redraws those rows, and then checks
 * the tapped major. getChecked and getCheckedUserId scan colleges and majors in list order and act
 * on the first checked major they find. getChecked also copies that college's and major's
 * non-blank fields into the shared ext properties and registers the domain with
 * RetrofitUrlManager.
 */
package com.app.yitong.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import com.app.yitong.R
import com.app.yitong.data.bean.UserCollege
import com.app.yitong.data.bean.UserMajor
import com.app.yitong.ext.apiDomain
import com.app.yitong.ext.h5Url
import com.app.yitong.ext.majorLevel
import com.app.yitong.ext.majorName
import com.app.yitong.ext.orgName
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import ezy.ui.layout.LoadingLayout
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

class SelectEduProjectAdapter : BaseQuickAdapter<UserCollege, BaseViewHolder>(R.layout.item_school) {

    override fun convert(holder: BaseViewHolder, item: UserCollege) {
        holder.setText(R.id.tvSchoolName, item.orgName)
        // A null or empty major list shows the layout's empty state, and no sub-adapter is
        // attached in that case.
        if (item.majorList.isNullOrEmpty()) {
            holder.getView<LoadingLayout>(R.id.loading).showEmpty()
        } else {
            holder.getView<LoadingLayout>(R.id.loading).showContent()
            // A new sub-adapter is made on every bind. setCheck clears marks only within this
            // college's list, so a major checked in another college is cleared here first.
            val subAdapter = SelectEduProjectSubAdapter()
            subAdapter.setOnItemClickListener { _, _, position ->
                data.forEachIndexed { index, college ->
                    if (college !== item && college.majorList?.any { it.isCheck } == true) {
                        college.majorList?.forEach { it.isCheck = false }
                        // Adapter rows count header views, so with one header the college at data
                        // index 2 is redrawn at row 3.
                        notifyItemChanged(index + headerLayoutCount)
                    }
                }
                subAdapter.setCheck(position)
            }
            holder.getView<RecyclerView>(R.id.subRecyclerView).apply {
                adapter = subAdapter
            }
            subAdapter.setList(item.majorList)
        }
    }

    /**
     * Returns the first checked major in list order, or null when none is checked.
     */
    fun getChecked(): UserMajor? {
        for (item in data) {
            if (!item.majorList.isNullOrEmpty()) {
                for (major in item.majorList) {
                    if (major.isCheck) {
                        // Blank values leave the earlier stored values in place, so a field can
                        // carry over from a previous selection.
                        if (!item.apiDomain.isNullOrEmpty()) {
                            apiDomain = item.apiDomain
                        }
                        if (!item.orgName.isNullOrEmpty()) {
                            orgName = item.orgName
                        }
                        if (!major.majorLevel.isNullOrEmpty()) {
                            majorLevel = major.majorLevel
                        }
                        if (!major.majorName.isNullOrEmpty()) {
                            majorName = major.majorName
                        }
                        if (!major.h5Url.isNullOrEmpty()) {
                            h5Url = major.h5Url
                        }
                        // Maps the key "apiDomain" in RetrofitUrlManager to the stored domain:
                        // this college's, or the earlier one when it is blank.
                        RetrofitUrlManager.getInstance().putDomain(
                            "apiDomain",
                            apiDomain
                        )
                        return major
                    }
                }
            }
        }
        // With nothing checked, the ext properties and the registered domain stay as they were.
        return null
    }

    /**
     * Uses the same scan order as getChecked, but only reads the owning college's userId and
     * stores nothing.
     */
    fun getCheckedUserId(): String? {
        for (item in data) {
            if (!item.majorList.isNullOrEmpty()) {
                for (major in item.majorList) {
                    if (major.isCheck) {
                        return item.userId
                    }
                }
            }
        }
        return null
    }
}
