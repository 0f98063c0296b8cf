/*
 * Turns the event bus into a coroutine Flow of group-created events, delivered on the main thread.
 * Each collection adds its own subscription to DisposableManager.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import app.ui.DisposableManager
import app.ui.EventBus
import app.waiver.event.WaiverRequestGroupCreatedEvent
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

internal fun groupCreatedEvents(): Flow<WaiverRequestGroupCreatedEvent> = callbackFlow {
    val subscription = EventBus.getInstance().toObservable(WaiverRequestGroupCreatedEvent::class.java)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer { offerGroupCreatedEvent(it) })

    DisposableManager.add(subscription)

    // Keeps the flow open while it is collected. On cancellation it removes the subscription from
    // DisposableManager.
    awaitClose {
        removeGroupCreatedSubscription(subscription)
    }
}
