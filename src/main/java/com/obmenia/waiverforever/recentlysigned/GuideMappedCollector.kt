/*
 * Forwards each UiState's showSwitchGuide flag to the wrapped collector, and equal consecutive
 * flags are all passed on.
 */
package com.obmenia.waiverforever.recentlysigned

import kotlinx.coroutines.flow.FlowCollector

internal class GuideMappedCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<WaiverDetailViewModel.UiState> {
    override suspend fun emit(value: WaiverDetailViewModel.UiState) {
        collector.emit(value.showSwitchGuide)
    }
}
