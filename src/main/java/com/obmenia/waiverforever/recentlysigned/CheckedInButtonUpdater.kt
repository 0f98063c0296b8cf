/*
 * Applies each emitted flag to the checked-in button, showing it on true and hiding it on false.
 */
package com.obmenia.waiverforever.recentlysigned

import androidx.core.view.isVisible
import kotlinx.coroutines.flow.FlowCollector

internal class CheckedInButtonUpdater(
    private val activity: WaiversDetailActivity,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        activity.binding.checkedInButton.isVisible = value
    }
}
