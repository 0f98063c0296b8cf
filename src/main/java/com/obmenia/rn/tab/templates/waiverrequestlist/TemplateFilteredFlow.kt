/*
 * A Flow that routes each source event through TemplateFilterCollector, so collectors see only
 * events for the activity's template.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import app.waiver.event.WaiverRequestGroupCreatedEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TemplateFilteredFlow(
    private val source: Flow<WaiverRequestGroupCreatedEvent>,
    private val activity: WaiverRequestListActivity,
) : Flow<WaiverRequestGroupCreatedEvent> {
    /**
     * Every collect call collects source anew, so with groupCreatedEvents each collector opens its
     * own bus subscription.
     */
    override suspend fun collect(collector: FlowCollector<WaiverRequestGroupCreatedEvent>) {
        source.collect(
            TemplateFilterCollector(
                downstream = collector,
                activity = activity,
            )
        )
    }
}
