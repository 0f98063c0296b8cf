/*
 * Shows each history string, read as Unix seconds, as a row with a formatted date and time,
 * inflating rows with the owning fragment's inflater.
 */
package com.obmenia.waiverforever.recentlysigned

import android.view.ViewGroup
import app.binding.ItemCheckInHistoryBinding
import app.ui.DateUtils
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.text.toLongOrNull

class CheckInTimestampAdapter(
    private val histories: List<String>,
    private val fragment: SingleWaiverDetailFragment
) : BindingListAdapter<String, ItemCheckInHistoryBinding>(histories) {

    override fun inflateBinding(parent: ViewGroup): ItemCheckInHistoryBinding {
        return ItemCheckInHistoryBinding.inflate(fragment.layoutInflater, parent, false)
    }

    override fun bindItem(
        binding: ItemCheckInHistoryBinding,
        position: Int
    ) {
        // Seconds become milliseconds: "90" gives 90000. Unparseable or null-yielding text falls
        // back to 0, the epoch itself. Locale.ENGLISH keeps month abbreviations in English on any
        // device.
        binding.tvText.text = SimpleDateFormat("MMM dd, yyyy " + DateUtils.getTimeSecondPattern(), Locale.ENGLISH)
            .format(
                (histories[position].toLongOrNull()?:0) *1000
            )
    }
}
