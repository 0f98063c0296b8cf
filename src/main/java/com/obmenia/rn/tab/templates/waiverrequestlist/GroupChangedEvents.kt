/*
 * Turns the app's RxJava event bus into a coroutine Flow of group-changed events, delivered on the
 * Android main thread. The Rx subscription is added to DisposableManager when collection starts
 * and removed when the collector stops.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import app.ui.DisposableManager
import app.ui.EventBus
import app.waiver.event.WaiverRequestGroupChangedEvent
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

internal fun groupChangedEvents(): Flow<WaiverRequestGroupChangedEvent> = callbackFlow {
    val subscription = EventBus.getInstance().toObservable(WaiverRequestGroupChangedEvent::class.java)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer { offerGroupChangedEvent(it) })

    DisposableManager.add(subscription)

    // awaitClose suspends until the collector cancels and then runs the cleanup. Without it,
    // callbackFlow would end right after subscribing and throw.
    awaitClose {
        removeGroupChangedSubscription(subscription)
    }
}
