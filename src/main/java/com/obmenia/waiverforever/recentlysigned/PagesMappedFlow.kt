/*
 * Narrows the UiState source to its pages lists, and collecting it collects the source with the
 * downstream collector wrapped in a PagesMappedCollector.
 */
package com.obmenia.waiverforever.recentlysigned

import com.obmenia.waiverforever.recentlysigned.repository.WaiverDetailPage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PagesMappedFlow(
    private val source: Flow<WaiverDetailViewModel.UiState>,
) : Flow<List<WaiverDetailPage>> {
    override suspend fun collect(collector: FlowCollector<List<WaiverDetailPage>>) {
        source.collect(PagesMappedCollector(collector))
    }
}
