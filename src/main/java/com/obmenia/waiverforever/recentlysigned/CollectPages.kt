/*
 * Private suspend extension on WaiversDetailActivity that just calls observePages.
 */
package com.obmenia.waiverforever.recentlysigned

private suspend fun WaiversDetailActivity.collectPages() {
    observePages()
}
