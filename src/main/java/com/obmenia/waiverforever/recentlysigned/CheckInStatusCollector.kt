/*
 * Maps each UI state to a check-in visibility flag for one fixed doc and passes it downstream.
 */
package com.obmenia.waiverforever.recentlysigned

import app.account.SignedDocSource
import com.obmenia.waiverforever.bean.RemoteDoc
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards whether the check-in button should be shown for the given [doc]
 * to [downstream].
 */
internal class CheckInStatusCollector(
    private val downstream: FlowCollector<Boolean>,
    private val doc: SignedDocSource?,
) : FlowCollector<WaiverDetailViewModel.UiState> {
    /**
     * Only checkedInAfterEnter varies between calls, since doc is fixed at construction.
     */
    override suspend fun emit(value: WaiverDetailViewModel.UiState) {
        // A null or non-remote doc becomes null here, so false is emitted.
        val remote = doc as? RemoteDoc
        // Example: a non-pending remote doc with an unlisted key and checkInLimit 3 emits true;
        // checkInLimit 0 emits false.
        downstream.emit(
            remote != null &&
                remote.state != "pending" &&
                remote.signedDocKey !in value.checkedInAfterEnter &&
                remote.checkInLimit != 0
        )
    }
}
