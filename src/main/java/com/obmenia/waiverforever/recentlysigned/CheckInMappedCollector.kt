package com.obmenia.waiverforever.recentlysigned

import com.obmenia.waiverforever.bean.RemoteDoc
import app.account.SignedDocSource
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each UI state to the checked-in flag for one document.
 */
internal class CheckInMappedCollector(
    private val collector: FlowCollector<Boolean>,
    private val doc: SignedDocSource?,
) : FlowCollector<WaiverDetailViewModel.UiState> {
    override suspend fun emit(value: WaiverDetailViewModel.UiState) {
        // True only for a remote doc whose key is in the state's list and whose check-in limit is non-zero.
        val remoteDoc = doc as? RemoteDoc
        val checkedIn = remoteDoc != null &&
            value.checkedInAfterEnter.contains(remoteDoc.signedDocKey) &&
            remoteDoc.checkInLimit != 0
        collector.emit(checkedIn)
    }
}
