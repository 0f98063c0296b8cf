/*
 * Private suspend extension on WaiversDetailActivity that just calls observeLoading.
 */
package com.obmenia.waiverforever.recentlysigned

private suspend fun WaiversDetailActivity.collectLoading() {
    observeLoading()
}
