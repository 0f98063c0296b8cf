/*
 * Turns EventBus posts of type T into a Flow: each collector subscribes on the main thread and
 * registers the Disposable with DisposableManager until collection ends.
 */
package com.obmenia.utils

import app.ui.DisposableManager
import app.ui.EventBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

inline fun <reified T : Any> Any.eventFlow(): Flow<T> {
  return callbackFlow {
    // trySendBlocking waits for buffer space instead of dropping an event when the collector is
    // slow.
    val listener: (T) -> Unit = {
      trySendBlocking(it)
    }
    val disposable: Disposable =
      EventBus.getInstance().toObservable(T::class.java)
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(listener)
    DisposableManager.add(disposable)
    awaitClose {
      DisposableManager.remove(disposable)
    }
  }
}
