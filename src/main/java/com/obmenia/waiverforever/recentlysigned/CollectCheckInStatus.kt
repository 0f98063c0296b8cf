package com.obmenia.waiverforever.recentlysigned

import app.account.SignedDocSource
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Reactively monitors [WaiverDetailViewModel.uiState] and keeps the check-in button's
 * visibility in sync with the check-in availability of [doc].
 */
internal suspend inline fun WaiversDetailActivity.collectCheckInStatus(doc: SignedDocSource?) {
    // distinctUntilChanged drops repeated values; this suspends until uiState completes or the
    // caller is cancelled.
    CheckInStatusFlow(viewModel.uiState, doc).distinctUntilChanged().collectLatest { applyCheckInVisibility(it) }
}
