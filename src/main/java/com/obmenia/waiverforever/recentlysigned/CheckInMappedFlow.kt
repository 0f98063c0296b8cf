/*
 * Turns each UiState from the source into a Boolean check-in flag for one doc, and a null doc
 * gives false for every state.
 */
package com.obmenia.waiverforever.recentlysigned

import app.account.SignedDocSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CheckInMappedFlow(
    private val source: Flow<WaiverDetailViewModel.UiState>,
    private val doc: SignedDocSource?,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(CheckInMappedCollector(collector, doc))
    }
}
