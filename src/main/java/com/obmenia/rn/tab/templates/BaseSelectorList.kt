/*
 * Shows a dialog listing items of type T in a vertical RecyclerView, leaving row views, binding,
 * clicks and confirmation to subclasses. The adapter forwards row creation and binding to
 * createBinding and the three-argument bindItem, and sends each row's click to onItemClick.
 * Callers fill the list with setData and call refresh after changing state so rows rebind, while
 * the confirm button calls onConfirm.
 */
package com.obmenia.rn.tab.templates

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import app.binding.ListDialogBinding
import com.obmenia.template.component.TextDialog
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.recentlysigned.BindingListAdapter

abstract class BaseSelectorList<T, VB : ViewBinding>(context: Context) : TextDialog(context) {
    private val binding = ListDialogBinding.bind(mRootView)

    // 使用 Adapter 管理 RecyclerView 列表
    private val adapter = object : BindingListAdapter<T, VB>(emptyList()) {
        override fun inflateBinding(parent: ViewGroup): VB {
            return createBinding(parent)
        }

        override fun bindItem(binding: VB, position: Int) {
            val item = dataList[position]
            // Resolves to the outer abstract three-argument bindItem, since this object only
            // defines the two-argument one.
            bindItem(binding, position, item)
            binding.root.setOnClickListener {
                // Reads the item again from the adapter's list at click time instead of using the
                // item captured when the row was bound.
                onItemClick(position, dataList[position])
            }
        }
    }

    private fun onConfirmClicked(view: View) {
        onConfirm()
    }

    init {
        // 设置 RecyclerView 的布局管理器和适配器
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter

        binding.btnConfirm.setOnClickListener(::onConfirmClicked)
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_select
    }

    /**
     * 创建 ViewBinding 实例，由子类实现
     */
    abstract fun createBinding(parent: ViewGroup): VB

    /**
     * 刷新 RecyclerView
     */
    fun refresh() {
        adapter.notifyDataSetChanged()
    }

    /**
     * 绑定数据的抽象方法，需要子类实现
     */
    abstract fun bindItem(binding: VB, position: Int, item: T)

    /**
     * 处理条目点击事件的抽象方法，需要子类实现
     */
    abstract fun onItemClick(position: Int, data: T)

    /**
     * 设置列表数据
     */
    fun setData(data: List<T>) {
        adapter.replaceData(data)
    }

    abstract fun onConfirm()
}
