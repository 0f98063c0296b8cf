/*
 * Bridges the event bus's WaiverRequestEmailSentEvent stream into a coroutine Flow and refreshes
 * the fragment's participants for each event. The call suspends until its coroutine is cancelled,
 * since nothing else closes the flow.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import app.waiver.event.WaiverRequestEmailSentEvent
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import app.ui.DisposableManager
import app.ui.EventBus
import io.reactivex.android.schedulers.AndroidSchedulers

suspend fun refreshParticipantsOnEmailSent(fragment: WaiverRequestGroupDetailFragment) {
    with(fragment) {

        // Refresh the participants each time the event is posted on the bus
        callbackFlow<WaiverRequestEmailSentEvent> {
            val disposable = EventBus.getInstance()
                .toObservable(WaiverRequestEmailSentEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe { t ->
                    trySendBlocking(t)
                }

            DisposableManager.add(disposable)
            // Runs when the collecting coroutine is cancelled, unregistering the subscription.
            awaitClose {
                DisposableManager.remove(disposable)
            }
        }.collectLatest {
            // collectLatest cancels an unfinished refresh when a newer event arrives.
            requestLatestGroupInfoUpdateParticipants()
        }

    }
}
