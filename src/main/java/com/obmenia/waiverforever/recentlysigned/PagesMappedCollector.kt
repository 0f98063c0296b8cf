/*
 * Passes each UiState's pages list downstream unchanged, so every state emits, even when the list
 * equals the previous one.
 */
package com.obmenia.waiverforever.recentlysigned

import com.obmenia.waiverforever.recentlysigned.repository.WaiverDetailPage
import kotlinx.coroutines.flow.FlowCollector

internal class PagesMappedCollector(
    private val collector: FlowCollector<List<WaiverDetailPage>>,
) : FlowCollector<WaiverDetailViewModel.UiState> {
    override suspend fun emit(value: WaiverDetailViewModel.UiState) {
        collector.emit(value.pages)
    }
}
