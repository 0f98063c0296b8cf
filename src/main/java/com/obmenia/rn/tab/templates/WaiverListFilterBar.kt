/*
 * A bar with source, template and date dropdowns that edits a shared SearchParams and notifies a
 * FilterListener after each change. A click opens a popup seeded with the current selection and
 * highlights that label and its arrow until the popup is dismissed. The popup's result callback
 * writes the new values into searchParams, updates the label text and then calls the matching
 * delegate method. searchParams is lateinit, so the owner must assign it before any popup opens or
 * reset runs.
 */
package com.obmenia.rn.tab.templates

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.binding.TemplateFilterBinding
import app.ui.DateUtils
import app.ui.JsonParser
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.waivermanager.model.Template
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV

class WaiverListFilterBar(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {
    private val binding: TemplateFilterBinding

    interface FilterListener {
        fun onDateFilterChanged()
        fun onTemplateFilterChanged()
        fun onSourceFilterChanged()
    }

    /**
     * A start and end date of 0 mean no date filter, and a sortIndex of -1 means no date option is
     * chosen.
     */
    class SearchParams {
        var startDate: Long = 0
        var endDate: Long = 0
        val sourceIds: ArrayList<String> = ArrayList()
        /**
         * The setter is private and never used, so the list object stays the same and only its
         * contents change.
         */
        var templateIds: ArrayList<String> = ArrayList()
            private set
        var sortIndex: Int = -1
        /**
         * The value is not held in memory: each get parses the JSON stored in the default MMKV
         * instance, and each set writes it back. With nothing stored, the getter falls back to a
         * one-item list holding the default DATETIME sort, so SortOptions.defaultSorts must
         * contain that entry or the !! throws.
         */
        var sortTypes: List<SortType>
            get() {
                var sorts: List<SortType>? = JsonParser.fromJson(
                    MMKV.defaultMMKV().decodeString("waiver_list_sorts"),
                    object : TypeToken<List<SortType>>() {
                    }.type
                )
                if (sorts == null) {
                    sorts = listOf(SortOptions.defaultSorts.firstOrNull { it.sortParam == SortParam.DATETIME }!!)
                }
                return sorts
            }
            set(sortType) {
                MMKV.defaultMMKV().encode("waiver_list_sorts", JsonParser.toJson(sortType))
            }

        /**
         * Ignores sortIndex and the sort types; only sources, templates and dates count.
         */
        val isEmpty: Boolean
            get() = (sourceIds.isEmpty()) && (templateIds.isEmpty()) && startDate == 0L && endDate == 0L

        /**
         * The same check as isEmpty, except that template selections are ignored.
         */
        val isEmptyExceptTemplates: Boolean
            get() = sourceIds.isEmpty() && startDate == 0L && endDate == 0L

        /**
         * Persisted sort types are left untouched.
         */
        fun reset() {
            sourceIds.clear()
            templateIds.clear()
            sortIndex = -1
            startDate = 0
            endDate = 0
        }
    }

    lateinit var searchParams: SearchParams
    var delegate: FilterListener? = null

    init {
        // The layout is inflated into this view, so binding to this sees its children.
        inflate(context, R.layout.view_waiver_list_filter_bar, this)

        binding = TemplateFilterBinding.bind(this)
        setBackgroundColor(Color.WHITE)
        binding.flSource.setOnClickListener(this::onSourceClick)
        binding.flTemplates.setOnClickListener(this::onTemplateClick)
        binding.flDates.setOnClickListener(this::onDateClick)
    }

    private fun showDatePicker() {
        val startDate = searchParams.startDate
        val endDate = searchParams.endDate
        // The popup matches the bar's width and is seeded with the previous index and dates.
        val popup = DateFilterPopup(this.context, this.width) { sortIndex, startTime, endTime, label ->
            applyDateFilter(sortIndex, startTime, endTime, label)
        }.setFilter(searchParams.sortIndex, startDate, endDate)
        popup.setOnDismissListener { restoreDateArrow() }
        popup.showAsDropDown(binding.tvDates)

        binding.tvDates.setTextColor(resources.getColor(R.color.font_color_4172e3))
        binding.tvDates.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.ic_unfold_highlight,
            0
        )
    }

    private fun applyDateFilter(sortIndex: Int, startTime: Long, endTime: Long, label: String?) {
        searchParams.sortIndex = sortIndex
        // An index of -1 clears the dates and restores the default label. Otherwise a supplied
        // label wins, and without one the label is the formatted range joined by ~.
        if (sortIndex == -1) {
            searchParams.startDate = 0L
            searchParams.endDate = 0L
            binding.tvDates.setText(R.string.dates)
        } else {
            if (label == null) {
                binding.tvDates.text = DateUtils.formatMonthDayYear(startTime) + "~" + DateUtils.formatMonthDayYear(endTime)
            } else {
                binding.tvDates.text = label
            }
            searchParams.startDate = startTime
            searchParams.endDate = endTime
        }
        delegate?.onDateFilterChanged()
    }

    private fun restoreDateArrow() {
        binding.tvDates.setTextColor(resources.getColor(R.color.font_color_484848))
        binding.tvDates.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fold, 0)
    }

    private fun showSourcePicker() {
        val popup = SourceFilterPopup(this.context, this.width) { ids, names ->
            applySourceFilter(ids, names)
        }.setSelectedTags(searchParams.sourceIds)
        popup.setOnDismissListener { restoreSourceArrow() }
        popup.showAsDropDown(binding.tvSource)

        binding.tvSource.setTextColor(resources.getColor(R.color.font_color_4172e3))
        binding.tvSource.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.ic_unfold_highlight,
            0
        )
    }

    private fun applySourceFilter(ids: List<String>, names: List<String>) {
        // With no selection the label is the plain source string, with one it is that name, and
        // with several it is the source string, the middle-dot string and the count, so three
        // names end in 3.
        if (ids.isEmpty()) {
            binding.tvSource.setText(R.string.source)
        } else if (ids.size == 1) {
            binding.tvSource.text = names[0]
        } else {
            binding.tvSource.text =
                resources.getString(R.string.source) + (resources.getString(R.string.middle_dot)) + names.size
        }
        // Clearing and refilling the list keeps the same list instance that SearchParams exposes.
        searchParams.sourceIds.clear()
        searchParams.sourceIds.addAll(ids)
        delegate?.onSourceFilterChanged()
    }

    private fun restoreSourceArrow() {
        binding.tvSource.setTextColor(resources.getColor(R.color.font_color_484848))
        binding.tvSource.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fold, 0)
    }

    private fun showTemplatePicker() {
        val popup = TemplateFilterPopup(this.context, this.width) { list ->
            applyTemplateFilter(list)
        }.selectTemplatesByIds(searchParams.templateIds)
        popup.setOnDismissListener { restoreTemplateArrow() }
        popup.showAsDropDown(binding.tvTemplate)

        binding.tvTemplate.setTextColor(resources.getColor(R.color.font_color_4172e3))
        binding.tvTemplate.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.ic_unfold_highlight,
            0
        )
    }

    private fun applyTemplateFilter(list: List<Template>) {
        if (list.isEmpty()) {
            binding.tvTemplate.setText(R.string.template)
        } else if (list.size == 1) {
            binding.tvTemplate.text = list[0].title
        } else {
            binding.tvTemplate.text =
                resources.getString(R.string.template) + (resources.getString(R.string.middle_dot)) + list.size
        }
        // Only template ids are kept, and the label was already built from the titles above.
        searchParams.templateIds.clear()
        for (t in list) {
            searchParams.templateIds.add(t.id)
        }
        delegate?.onTemplateFilterChanged()
    }

    private fun restoreTemplateArrow() {
        binding.tvTemplate.setTextColor(resources.getColor(R.color.font_color_484848))
        binding.tvTemplate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fold, 0)
    }

    /**
     * Clears the params and restores all three labels without notifying the delegate, so the
     * caller must refresh any results itself.
     */
    fun reset() {
        searchParams.reset()
        binding.tvDates.setText(R.string.dates)
        binding.tvTemplate.setText(R.string.template)
        binding.tvSource.setText(R.string.source)
    }

    private fun onSourceClick(it: View) {
        showSourcePicker()
    }

    private fun onTemplateClick(it: View) {
        showTemplatePicker()
    }

    private fun onDateClick(it: View) {
        showDatePicker()
    }

    /**
     * Hides only the flTemplates entry; the source and date filters stay visible.
     */
    fun hideSortButton() {
        binding.flTemplates.visibility = GONE
    }
}
