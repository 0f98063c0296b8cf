package com.obmenia.waiverforever.recentlysigned

import app.account.SignedDocSource
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards the document backing the currently visible pager page to [downstream]. Emits
 * `null` when the pager has no page at [WaiverDetailViewModel.UiState.currentIndex].
 */
internal class MonitorCurrentDocCollector(
    private val downstream: FlowCollector<SignedDocSource?>,
) : FlowCollector<WaiverDetailViewModel.UiState> {
    override suspend fun emit(value: WaiverDetailViewModel.UiState) {
        // getOrNull makes an empty list or an out-of-range currentIndex emit null instead of
        // throwing.
        val page = value.pages.getOrNull(value.currentIndex)
        downstream.emit(page?.doc)
    }
}
