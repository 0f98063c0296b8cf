package com.obmenia.waiverforever.recentlysigned

import kotlinx.coroutines.flow.FlowCollector

/** Maps each state to whether it has no pages. */
class FinishIfEmptyMapCollector<T>(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Every value must be a UiState, or the cast throws ClassCastException.
        downstream.emit((value as WaiverDetailViewModel.UiState).pages.isEmpty())
    }
}
