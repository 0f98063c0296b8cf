package com.obmenia.rn.tab.templates.waiverrequestlist

import app.ui.DisposableManager
import app.ui.EventBus
import com.obmenia.utils.RxConsumers.GroupCreatedConsumer
import app.waiver.event.WaiverRequestGroupCreatedEvent
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import rx.SchedulerProvider

/**
 * Cold flow: each collector gets its own EventBus subscription, added to DisposableManager and
 * removed once collection stops.
 */
internal fun groupCreatedEvents(): Flow<WaiverRequestGroupCreatedEvent> = callbackFlow {
    val subscription = EventBus.getInstance().toObservable(WaiverRequestGroupCreatedEvent::class.java)
        .observeOn(SchedulerProvider.scheduler())
        .subscribeOn(SchedulerProvider.scheduler())
        .subscribe(GroupCreatedConsumer { offerGroupCreatedEvent(it) })

    DisposableManager.add(subscription)

    // Keeps the producer open until the collector cancels. Without this, callbackFlow fails with
    // IllegalStateException.
    awaitClose {
        removeGroupCreatedSubscription(subscription)
    }
}
