package com.obmenia.waiverforever.recentlysigned

import app.account.SignedDocSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reactively monitors [source] and emits the document backing the currently visible
 * pager page. Used by [WaiversDetailActivity.monitorCurrentDoc].
 */
internal class MonitorCurrentDocFlow(
    private val source: Flow<WaiverDetailViewModel.UiState>,
) : Flow<SignedDocSource?> {
    override suspend fun collect(collector: FlowCollector<SignedDocSource?>) {
        // Each collect subscribes to source afresh, wrapping this call's collector, so collectors
        // never share state.
        source.collect(MonitorCurrentDocCollector(collector))
    }
}
