/*
 * Private suspend extension on WaiversDetailActivity that just calls observeCurrentIndex.
 */
package com.obmenia.waiverforever.recentlysigned

private suspend fun WaiversDetailActivity.collectCurrentIndex() {
    observeCurrentIndex()
}
