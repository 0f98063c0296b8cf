/*
 * Updates one list row in place, passing the changed group's id and the new group to the adapter.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import app.waiver.event.WaiverRequestGroupChangedEvent

internal suspend fun WaiverRequestListActivity.handleGroupChanged(
    event: WaiverRequestGroupChangedEvent,
) {
    val wrapper = event.group.id
    listState.viewAdapter.updateItem(wrapper, event.group)
}
