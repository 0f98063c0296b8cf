/*
 * Opens a sort picker dialog and turns chosen sorts into query parameters. showSortDialog builds a
 * SortTypeAdapter dialog whose rows are copies of defaultSorts and whose working selection is a
 * mutable copy of the caller's selection. Row clicks edit that copy, and confirming dismisses the
 * dialog and reports whether it differs from the original. buildQueryParams turns a sort list into
 * a JSON array of strings.
 */
package com.obmenia.rn.tab.templates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.ItemSortTypeBinding
import com.obmenia.waiverforever.R
import e2.setRoundedBackground
import json.JsonArray
import dimen.dpToPx

object SortOptions {
    /**
     * Lets Java callers reach the singleton as a static field.
     */
    @JvmField val instance = this
    val defaultSorts = mutableListOf(SortType(SortParam.DATETIME, true), SortType(SortParam.FIRST_NAME, true))

    fun showSortDialog(
        context: Context,
        currentSelected: List<SortType>,
        onConfirm: (isChanged: Boolean, sorts: List<SortType>) -> Unit
    ) {
        // The original list is passed alongside its mutable copy so onConfirm can compare them.
        val sortAdapter = SortTypeAdapter(
            context,
            currentSelected.toMutableList(),
            onConfirm,
            currentSelected,
        )
        // Rows get fresh copies in a new list rather than the shared mutable defaults.
        val deepCopyDefault = defaultSorts.map { it.copy() }
        sortAdapter.setData(deepCopyDefault)
        sortAdapter.show()
    }

    /**
     * 生成排序参数数组，未包含 DATETIME 时按第一项的方向追加
     */
    fun buildQueryParams(sortTypes: List<SortType>): JsonArray {
        if (sortTypes.isEmpty()) {
            return JsonArray()
        }
        var copy = sortTypes.toMutableList()
        val firstDesc = sortTypes.firstOrNull()?.desc ?: false
        val dateTime = sortTypes.firstOrNull { it.sortParam == SortParam.DATETIME }
        // DATETIME always ends up in the output: [FIRST_NAME desc] yields FIRST_NAME's value plus
        // ":desc", then DATETIME's value plus ":desc", taking the first entry's direction.
        if (dateTime == null) {
            copy.add(SortType(SortParam.DATETIME, firstDesc))
        }
        val array = JsonArray()
        copy.forEach { sortType ->
            array.add("${sortType.sortParam.value}:${if (sortType.desc) "desc" else "asc"}")
        }
        return array
    }


    // 自定义布局的适配器
    private class SortTypeAdapter(
        private val context: Context,
        private val selected: MutableList<SortType>,
        private val onConfirmCallback: (isChanged: Boolean, List<SortType>) -> Unit,
        private val currentSelected: List<SortType>
    ) : BaseSelectorList<SortType, ItemSortTypeBinding>(context) {
        override fun onConfirm() {
            dismiss()
            // List equality compares SortType values in order, so toggling one row's direction
            // twice reports no change.
            onConfirmCallback(selected != currentSelected, selected)
        }

        override fun createBinding(parent: ViewGroup): ItemSortTypeBinding {
            return ItemSortTypeBinding.inflate(LayoutInflater.from(context), parent, false)
        }

        override fun bindItem(binding: ItemSortTypeBinding, position: Int, item: SortType) {
            // Matches by field only, so a selected row is highlighted whichever direction is
            // chosen; the icon is turned 180 degrees for descending.
            val isSelected = selected.find { it.sortParam == item.sortParam }
            val resources = context.resources
            if (isSelected == null) {
                binding.contentLayout.setRoundedBackground(
                    0, 0x11000000,
                    resources.dpToPx(1).toInt(), resources.dpToPx(6).toInt()
                )
                binding.icon.visibility = View.GONE
            } else {
                binding.contentLayout.setRoundedBackground(
                    resources.getColor(R.color.colorPrimary),
                    resources.getColor(R.color.colorPrimaryLight),
                    resources.dpToPx(1).toInt(),
                    resources.dpToPx(6).toInt()
                )
                binding.icon.visibility = View.VISIBLE
                if (isSelected.desc) {
                    binding.icon.rotation = 180f
                } else {
                    binding.icon.rotation = 0f
                }
            }


            // 使用 TextView 展示文本
            binding.titleText.text =
                binding.titleText.context.resources.getString(
                    item.sortParam.nameResId,
                )
        }

        override fun onItemClick(position: Int, data: SortType) {
            // contains compares both field and direction, and rows carry the default direction:
            // with row DATETIME desc, selection [DATETIME desc] becomes [DATETIME asc], a second
            // click restores [DATETIME desc], and clicking another row replaces the selection with
            // that row alone.
            if (selected.contains(data)) {
                selected.clear()
                selected.add(data.copy(desc = !data.desc))
            } else {
                selected.clear()
                selected.add(data)
            }
            refresh()
        }

    }
}
