/*
 * Generic RecyclerView adapter over a private copy of its items. View creation goes to
 * inflateBinding and filling goes to bindItem, and each holder wraps a ViewBinding. Subclasses
 * read the items through dataList, and replaceData swaps the whole list.
 */
package com.obmenia.waiverforever.recentlysigned

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class BindingListAdapter<T, VB : ViewBinding>(data: List<T>) : RecyclerView.Adapter<BindingViewHolder<VB>>() {

    /**
     * A copy, so replaceData never changes the list the caller passed in.
     */
    private val items = data.toMutableList()

    protected val dataList: List<T>
        get() = items

    abstract fun inflateBinding(parent: ViewGroup): VB

    abstract fun bindItem(binding: VB, position: Int)

    /**
     * Clears and refills the copy, then redraws every row.
     */
    fun replaceData(data: List<T>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: BindingViewHolder<VB>, position: Int) {
        bindItem(holder.binding, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<VB> {
        return BindingViewHolder(inflateBinding(parent))
    }
}
