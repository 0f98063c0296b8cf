/*
 * Re-renders the current item's document whenever UI state yields a different doc, filling in
 * fields before refreshing the expired tip.
 */
package com.obmenia.waiverforever.recentlysigned

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull

class RenderDocJob(private val fragment: SingleWaiverDetailFragment) {

    suspend fun run() {
        fragment.viewModel.uiState
            .mapNotNull { fragment.getCurrentItem()?.doc }
            .distinctUntilChanged()
            .collectLatest {
                fragment.renderFields(it.contentJSON)
                fragment.updateExpiredTip(it)
            }
    }

}
