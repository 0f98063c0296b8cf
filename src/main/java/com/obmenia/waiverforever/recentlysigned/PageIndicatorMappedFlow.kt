/*
 * Exposes the source as a flow of (page count, current index) pairs, and each collect wraps the
 * downstream collector in a new PageIndicatorMappedCollector.
 */
package com.obmenia.waiverforever.recentlysigned

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PageIndicatorMappedFlow(
    private val source: Flow<WaiverDetailViewModel.UiState>,
) : Flow<Pair<Int, Int>> {
    override suspend fun collect(collector: FlowCollector<Pair<Int, Int>>) {
        source.collect(PageIndicatorMappedCollector(collector))
    }
}
