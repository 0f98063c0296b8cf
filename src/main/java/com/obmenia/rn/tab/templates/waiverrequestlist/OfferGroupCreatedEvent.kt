/*
 * Called from the Rx subscriber to pass one created-group event into the flow's channel.
 * trySendBlocking waits on the calling thread if the buffer is full.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import app.waiver.event.WaiverRequestGroupCreatedEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

internal fun ProducerScope<WaiverRequestGroupCreatedEvent>.offerGroupCreatedEvent(
    event: WaiverRequestGroupCreatedEvent,
) {
    trySendBlocking(event)
}
