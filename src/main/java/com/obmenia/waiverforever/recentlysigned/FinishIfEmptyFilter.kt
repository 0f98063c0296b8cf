/*
 * Boolean flow that, when collected, routes upstream values through FinishIfEmptyFilterCollector,
 * which drops every false value.
 */
package com.obmenia.waiverforever.recentlysigned

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FinishIfEmptyFilter(
    private val upstream: Flow<Boolean>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        return upstream.collect(FinishIfEmptyFilterCollector(collector))
    }
}
