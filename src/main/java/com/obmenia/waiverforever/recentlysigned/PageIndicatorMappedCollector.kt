/*
 * Turns each UiState into a (page count, current index) pair.
 */
package com.obmenia.waiverforever.recentlysigned

import kotlinx.coroutines.flow.FlowCollector

internal class PageIndicatorMappedCollector(
    private val collector: FlowCollector<Pair<Int, Int>>,
) : FlowCollector<WaiverDetailViewModel.UiState> {
    override suspend fun emit(value: WaiverDetailViewModel.UiState) {
        // For example, three pages at index 1 emit (3, 1).
        collector.emit(value.pages.size to value.currentIndex)
    }
}
