/*
 * Shows a fixed empty state: initView switches the layout's LoadingLayout to its empty view, and
 * initData loads nothing.
 */
package com.app.yitong.ui.fragment

import com.app.yitong.R
import com.app.yitong.ui.base.BaseFragment
import ezy.ui.layout.LoadingLayout

class RecordNumberFragment : BaseFragment() {
    override fun initView() {
        requireView().findViewById<LoadingLayout>(R.id.loading).showEmpty()
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_record_number
    }

    override fun initData() {
    }
}
