/*
 * Base item provider for data-binding rows in a multi-type adapter. It creates a
 * BaseDataBindingHolder for the layout, casts the generic holder in convert, and forwards it to
 * the abstract typed convert. Child clicks and long clicks are passed on to the owning adapter's
 * item-child listeners.
 */
package com.app.yitong.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * @Description : ViewDataBinding ItemProvider
 */
abstract class BaseBindingProvider<T, VH : ViewDataBinding> : BaseItemProvider<T>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseDataBindingHolder<VH>(parent.getItemView(layoutId))

    override fun convert(helper: BaseViewHolder, item: T) {
        // The cast holds because onCreateViewHolder here builds every holder as a
        // BaseDataBindingHolder.
        helper as BaseDataBindingHolder<VH>
        convert(helper, item)
    }

    abstract fun convert(helper: BaseDataBindingHolder<VH>, item: T)

    override fun onChildClick(helper: BaseViewHolder, view: View, data: T, position: Int) {
        val adapter = getAdapter() ?: return
        adapter.getOnItemChildClickListener()?.onItemChildClick(adapter, view, position)
    }

    override fun onChildLongClick(
        helper: BaseViewHolder,
        view: View,
        data: T,
        position: Int
    ): Boolean {
        // Returns false when there is no adapter or no listener, so the long press is not
        // consumed.
        val adapter = getAdapter() ?: return false
        return adapter.getOnItemChildLongClickListener()?.onItemChildLongClick(
            adapter,
            view,
            position
        ) ?: false
    }

}
