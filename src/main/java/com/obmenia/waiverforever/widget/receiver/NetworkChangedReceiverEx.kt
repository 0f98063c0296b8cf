/*
 * Wraps NetworkChangedReceiver listener callbacks in a cold Flow, registering on collection and
 * unregistering on cancel.
 */
package com.obmenia.waiverforever.widget.receiver

import app.ui.AppContext
import com.obmenia.waiverforever.utils.NetworkUtil
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

// Emits the connectivity state on every change reported by the receiver
fun networkStateFlow(initialState: Boolean): Flow<Boolean> = callbackFlow {
    val listener = NetworkChangedReceiver.NetworkListener {
        // Re-reads connectivity on every callback; trySend does not suspend and drops the value if
        // the channel cannot take it.
        trySend(NetworkUtil.isNetworkConnected(AppContext.getApplication()))
    }

    NetworkChangedReceiver.addListener(listener)



    // Sent after registering, so a change between registration and this read still produces an
    // emission.
    if (initialState) {
        trySendBlocking(NetworkUtil.isNetworkConnected(AppContext.getApplication()))
    }


    // Suspends until the collector cancels, then unregisters the listener.
    awaitClose {
        NetworkChangedReceiver.removeListener(listener)
    }
}
