/*
 * Suspends while collecting group-changed events. collectLatest cancels an unfinished handler when
 * a newer event arrives.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun WaiverRequestListActivity.observeGroupChanges() {
    groupChangedEvents().collectLatest { event ->
        handleGroupChanged(event)
    }
}
