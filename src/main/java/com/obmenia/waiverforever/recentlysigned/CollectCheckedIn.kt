/*
 * Private suspend extension on WaiversDetailActivity that just calls observeCheckedIn.
 */
package com.obmenia.waiverforever.recentlysigned

private suspend fun WaiversDetailActivity.collectCheckedIn() {
    observeCheckedIn()
}
