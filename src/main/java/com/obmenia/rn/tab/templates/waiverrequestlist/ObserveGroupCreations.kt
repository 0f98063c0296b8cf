/*
 * Reloads the list for group-created events that match this activity's template. collectLatest
 * cancels an unfinished reload when a newer event arrives.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun WaiverRequestListActivity.observeGroupCreations() {
    TemplateFilteredFlow(
        source = groupCreatedEvents(),
        activity = this,
    ).collectLatest { event ->
        handleGroupCreated(event)
    }
}
