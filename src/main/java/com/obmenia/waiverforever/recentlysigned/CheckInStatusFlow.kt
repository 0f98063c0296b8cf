package com.obmenia.waiverforever.recentlysigned

import app.account.SignedDocSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reactively monitors [source] and emits whether the check-in button should be
 * shown for a given [doc]: the doc must be a remote doc, not pending, not
 * already in [WaiverDetailViewModel.UiState.checkedInAfterEnter], and its
 * check-in limit must not be `0`.
 */
internal class CheckInStatusFlow(
    private val source: Flow<WaiverDetailViewModel.UiState>,
    private val doc: SignedDocSource?,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // doc stays fixed for this flow; only checkedInAfterEnter varies per state, so the same
        // value often repeats.
        source.collect(CheckInStatusCollector(collector, doc))
    }
}
