/*
 * Turns a UiState flow into a Boolean flow that emits true for each state with no pages.
 */
package com.obmenia.waiverforever.recentlysigned

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FinishIfEmptyMap(
    private val upstream: Flow<WaiverDetailViewModel.UiState>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        return upstream.collect(FinishIfEmptyMapCollector(collector))
    }
}
