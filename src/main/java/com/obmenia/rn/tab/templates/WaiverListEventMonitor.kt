/*
 * Turns three RxJava event-bus streams into coroutine flows tied to a WaiverListFragment, and
 * handles each event by acting on that fragment. Creating the monitor starts every listener. Each
 * event type wraps its bus subscription in a callbackFlow and registers the disposable with
 * DisposableManager while collection runs. The handlers read the fragment's adapter items, binding
 * and query builder, so the fragment's view and state must exist whenever an event arrives.
 */
package com.obmenia.rn.tab.templates

import androidx.lifecycle.lifecycleScope
import app.log.LogUtil
import app.ui.DisposableManager
import app.ui.EventBus
import app.waiver.event.EditRemoteWaiverEvent
import app.waiver.event.ReviewWaiverDetailEvent
import app.waiver.event.WaiverListDataLoadedEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class WaiverListEventMonitor(private val fragment: WaiverListFragment) {

    companion object {
        private const val TAG = "WaiverListEventMonitor"
    }

    // Listens to bus events for as long as the fragment's lifecycle scope is active
    init {
        fragment.lifecycleScope.launch {
            // Each stream runs in its own child coroutine, so collecting one never blocks the
            // others; all three end together when the lifecycle scope is cancelled.
            launch {
                callbackFlow<ReviewWaiverDetailEvent> {
                    // The Rx callback pushes each event into the flow's channel with
                    // trySendBlocking, and both subscription and delivery run on the main thread.
                    val disposable = EventBus.getInstance().toObservable(ReviewWaiverDetailEvent::class.java)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { event -> trySendBlocking(event) }
                    DisposableManager.add(disposable)
                    // awaitClose suspends the producer until its collector is cancelled, and only
                    // then removes the disposable from DisposableManager.
                    awaitClose { DisposableManager.remove(disposable) }
                }.collectLatest { handleReviewDetail(it) }
            }

            launch {
                callbackFlow<WaiverListDataLoadedEvent> {
                    val disposable = EventBus.getInstance().toObservable(WaiverListDataLoadedEvent::class.java)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { event -> trySendBlocking(event) }
                    DisposableManager.add(disposable)
                    awaitClose { DisposableManager.remove(disposable) }
                }.collectLatest { handleWaiverListLoaded(it) }
            }

            launch {
                callbackFlow<EditRemoteWaiverEvent> {
                    val disposable = EventBus.getInstance().toObservable(EditRemoteWaiverEvent::class.java)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { event -> trySendBlocking(event) }
                    DisposableManager.add(disposable)
                    awaitClose { DisposableManager.remove(disposable) }
                }.collectLatest { handleRemoteDocOption(it) }
            }
        }
    }

    private fun handleRemoteDocOption(event: EditRemoteWaiverEvent) {
        val key = event.waiver.signedDocKey
        // The event's signedDocKey is matched against adapter item ids; if no listed item has that
        // key, the event is dropped without logging.
        val doc = fragment.state.adapter.items.find { it.id == key } ?: return
        LogUtil.debug(TAG, "[onRemoteDocOptionEvent] option: ${event.option}")
        // Any option without its own branch reaches the else branch and does nothing.
        when (event.option) {
            OnlineDoc.WaiverAction.accept ->
                fragment.onWaiverAccepted(doc)
            OnlineDoc.WaiverAction.archive ->
                fragment.onWaiverArchived(doc)
            OnlineDoc.WaiverAction.restore ->
                fragment.onWaiverRestored(doc)
            OnlineDoc.WaiverAction.reinstate ->
                fragment.onWaiverPended(doc)
            OnlineDoc.WaiverAction.delete ->
                fragment.onWaiverUnarchived(doc)
            OnlineDoc.WaiverAction.editTags ->
                fragment.updateTags(doc, event.waiver.tags)
            OnlineDoc.WaiverAction.editNote ->
                fragment.updateNote(doc, event.waiver.note)
            else -> { }
        }
    }

    private fun handleReviewDetail(event: ReviewWaiverDetailEvent) {
        val waivers = fragment.state.adapter.items
        // indexOfFirst returns -1 when no item has the event's id, for example a waiver outside
        // the loaded page, so the list stays where it is.
        val index = waivers.indexOfFirst { it.id == event.id }
        if (index < 0) { return }
        LogUtil.debug(TAG, "[onReviewDetail] index: $index")
        fragment.binding.recyclerView.scrollToPosition(index)
    }

    private fun handleWaiverListLoaded(event: WaiverListDataLoadedEvent) {
        // A response whose params differ from a freshly built query belongs to an older or
        // different search, so it is ignored instead of replacing the current list.
        if (fragment.buildQuery(false) != event.params) { return }
        LogUtil.debug(TAG, "[onWaiverListDataLoaded]")
        fragment.onWaiversLoaded(event.searchWaiverResponse, false)
    }
}
