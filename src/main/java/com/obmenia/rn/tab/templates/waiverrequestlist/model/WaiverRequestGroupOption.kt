/*
 * Lists the actions a waiver request group can offer, each with a label string, a background color
 * and an icon.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist.model

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.obmenia.waiverforever.R

/**
 * Each hex Long literal becomes an opaque ARGB Int through toInt().
 */
enum class WaiverRequestGroupOption(
    @StringRes val nameResId: Int, @ColorInt val bgColor: Int, @DrawableRes val iconResId: Int
) {
    PAUSE(R.string.pause, 0xFFFE9500.toInt(), R.drawable.ic_paused),
    DELETE(R.string.delete, 0xFFFD3D30.toInt(), R.drawable.ic_delete_white),
    RESUME(R.string.waiver_request_status_resume, 0xFF37CF79.toInt(), R.drawable.ic_resume),
}
