/*
 * Wraps a downstream collector and forwards only group-created events whose templateId equals the
 * activity's template id. All other events are dropped.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import app.waiver.event.WaiverRequestGroupCreatedEvent
import kotlinx.coroutines.flow.FlowCollector

internal class TemplateFilterCollector(
    private val downstream: FlowCollector<WaiverRequestGroupCreatedEvent>,
    private val activity: WaiverRequestListActivity,
) : FlowCollector<WaiverRequestGroupCreatedEvent> {
    override suspend fun emit(value: WaiverRequestGroupCreatedEvent) {
        // The activity's template is read on every event, so the comparison uses whatever template
        // the activity holds at emit time.
        val isForSameTemplate = value.templateId == activity.template.id
        if (isForSameTemplate) {
            downstream.emit(value)
        }
    }
}
