/*
 * Notifies the fragment whenever the current item's isLoading flag changes, with UI state
 * emissions as the trigger.
 */
package com.obmenia.waiverforever.recentlysigned

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.mapNotNull

class LoadingStateJob(private val fragment: SingleWaiverDetailFragment) {

    suspend fun run() {
        // The emitted state value is ignored and the fragment's current item is re-read instead; a
        // null item skips that emission.
        fragment.viewModel.uiState
            .mapNotNull { fragment.getCurrentItem() }
            .distinctUntilChangedBy { it.isLoading }
            .collectLatest {
                fragment.onLoadingStateChanged(it)
            }
    }

}
