/*
 * Exposes the source's showSwitchGuide values as a Boolean flow, and each collect wraps the
 * collector in a new GuideMappedCollector.
 */
package com.obmenia.waiverforever.recentlysigned

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GuideMappedFlow(
    private val source: Flow<WaiverDetailViewModel.UiState>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(GuideMappedCollector(collector))
    }
}
