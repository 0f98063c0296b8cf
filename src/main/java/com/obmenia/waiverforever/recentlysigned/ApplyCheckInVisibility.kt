package com.obmenia.waiverforever.recentlysigned

import android.view.View

/**
 * Shows the check-in button when [visible] is true, otherwise hides it.
 */
internal inline fun WaiversDetailActivity.applyCheckInVisibility(visible: Boolean) {
    // GONE rather than INVISIBLE, so the hidden button frees its layout space.
    binding.checkInButton.visibility = if (visible) View.VISIBLE else View.GONE
}
