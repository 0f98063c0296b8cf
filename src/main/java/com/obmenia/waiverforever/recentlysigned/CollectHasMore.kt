/*
 * Private suspend extension on WaiversDetailActivity that just calls observeHasMore.
 */
package com.obmenia.waiverforever.recentlysigned

private suspend fun WaiversDetailActivity.collectHasMore() {
    observeHasMore()
}
