/*
 * Provides a white filter bar with a status slot and a dates slot. A tap opens the matching popup
 * under its label, which is highlighted while the popup is open and returns to normal on dismiss.
 * A choice in a popup rewrites the label and is written into the shared SearchParams. Only then is
 * it reported to the delegate, so the delegate reads the new values. searchParams must be assigned
 * before the first tap.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.binding.StatusFilterBinding
import app.ui.DateUtils
import com.obmenia.rn.tab.templates.DateFilterPopup
import com.obmenia.waiverforever.R

class WaiverRequestListFilterBar(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {
    private val binding: StatusFilterBinding
    var delegate: FilterBarDelegate? = null
    /**
     * The bar edits this object in place rather than replacing it, so whoever holds the same
     * instance sees each change.
     */
    lateinit var searchParams: SearchParams

    init {
        View.inflate(context, R.layout.view_waiver_request_list_filter_bar, this)
        binding = StatusFilterBinding.bind(this)

        setBackgroundColor(Color.WHITE)

        binding.flStatus.setOnClickListener { handleClick(it) }
        binding.flDates.setOnClickListener { handleClick(it) }
    }

    private fun showDateFilterPopup() {
        // The popup gets the bar's width and is seeded with the current status index and dates.
        DateFilterPopup(this.context, width) { statusIndex, startDate, endDate, newDateText ->
            applyDateFilter(statusIndex, startDate, endDate, newDateText)
        }.setFilter(searchParams.statusIndex, searchParams.startDate, searchParams.endDate)
            .apply {
                setOnDismissListener { onDatesFilterDismiss() }
            }.showAsDropDown(binding.tvDates)

        // Highlight color and unfold icon stay until the dismiss listener restores them.
        binding.tvDates.setTextColor(resources.getColor(R.color.font_color_4172e3))
        binding.tvDates.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.ic_unfold_highlight,
            0
        )
    }

    private fun applyDateFilter(
        statusIndex: Int,
        startDate: Long,
        endDate: Long,
        newDateText: String?
    ) {
        searchParams.statusIndex = statusIndex
        // statusIndex -1 clears both dates to 0 and restores the plain label, matching
        // SearchParams' defaults.
        if (statusIndex == -1) {
            binding.tvDates.setText(R.string.dates)
            searchParams.startDate = 0
            searchParams.endDate = 0
        } else {
            // Uses the popup's text when it is given, otherwise "start~end" built from the two
            // dates.
            binding.tvDates.text = if (newDateText == null) {
                DateUtils.formatMonthDayYear(startDate) + "~" + DateUtils.formatMonthDayYear(endDate)
            } else {
                newDateText
            }
            searchParams.startDate = startDate
            searchParams.endDate = endDate
        }
        // A null delegate leaves the change in searchParams without any callback.
        delegate?.onDateFilterChanged()
    }

    private fun onDatesFilterDismiss() {
        binding.tvDates.setTextColor(resources.getColor(R.color.font_color_484848))
        binding.tvDates.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fold, 0)
    }

    private fun showStatusFilterPopup() {
        StatusFilterPopup(
            this.context,
            this.width
        ) { statusNames, statusDisplay -> applyStatusFilter(statusNames, statusDisplay) }
            .selectTags(searchParams.statuses)
            .apply {
                setOnDismissListener { onStatusFilterDismiss() }
            }.showAsDropDown(binding.tvStatus)

        binding.tvStatus.setTextColor(resources.getColor(R.color.font_color_4172e3))
        binding.tvStatus.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.ic_unfold_highlight,
            0
        )
    }

    private fun applyStatusFilter(statusNames: List<String>, statusDisplay: List<String>) {
        // With no status chosen, the label is the plain status text, and one choice shows its
        // display name. More choices show the status text, a middle dot and the count; for
        // example, three picks end in 3.
        if (statusNames.isEmpty()) {
            binding.tvStatus.setText(R.string.status)
        } else if (statusNames.size == 1) {
            binding.tvStatus.text = statusDisplay[0]
        } else {
            binding.tvStatus.text = resources.getString(R.string.status) +
                    resources.getString(R.string.middle_dot) +
                    statusDisplay.size
        }
        // Cleared and refilled, so the same list instance holds the new names.
        searchParams.statuses.clear()
        searchParams.statuses.addAll(statusNames)
        delegate?.onStatusFilterChanged()
    }

    private fun onStatusFilterDismiss() {
        binding.tvStatus.setTextColor(resources.getColor(R.color.font_color_484848))
        binding.tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fold, 0)
    }

    private fun handleClick(v: View) {
        // Matches the clicked view by identity against the two slots.
        when (v) {
            binding.flStatus -> showStatusFilterPopup()
            binding.flDates -> showDateFilterPopup()
        }
    }

    /**
     * The defaults equal the state applyDateFilter writes for statusIndex -1, with no statuses
     * chosen.
     */
    class SearchParams() {
        val statuses = ArrayList<String>()
        var statusIndex = -1
        var startDate: Long = 0
        var endDate: Long = 0
    }

    interface FilterBarDelegate {
        fun onStatusFilterChanged()
        fun onDateFilterChanged()
    }
}
