/*
 * Reacts to any group creation that reaches it by reloading the whole list rather than inserting a
 * row.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import app.waiver.event.WaiverRequestGroupCreatedEvent

internal suspend
fun WaiverRequestListActivity.handleGroupCreated(
    event: WaiverRequestGroupCreatedEvent,
) {
    reloadList()
}
