/*
 * Removes the group-created bus subscription from DisposableManager when its flow's awaitClose
 * runs.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import app.ui.DisposableManager
import io.reactivex.disposables.Disposable

internal
fun removeGroupCreatedSubscription(subscription: Disposable) {
    DisposableManager.remove(subscription)
}
