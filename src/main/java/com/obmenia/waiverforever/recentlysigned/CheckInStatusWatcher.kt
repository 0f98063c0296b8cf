/*
 * Shows or hides the checked-in button as the view model's state changes for one doc.
 */
package com.obmenia.waiverforever.recentlysigned

import app.account.SignedDocSource
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal class CheckInStatusWatcher(
    private val activity: WaiversDetailActivity,
    private val doc: SignedDocSource?,
) {
    suspend fun watch() {
        // distinctUntilChanged drops repeats, so the button changes only when the flag flips.
        CheckInMappedFlow(activity.viewModel.uiState, doc)
            .distinctUntilChanged()
            .collectLatest(CheckedInButtonUpdater(activity)::emit)
    }
}
