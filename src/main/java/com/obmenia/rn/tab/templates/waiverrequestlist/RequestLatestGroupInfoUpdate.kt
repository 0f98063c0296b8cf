/*
 * Suspending wrapper that forwards to the fragment's own no-argument requestLatestGroupInfoUpdate.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

suspend fun requestLatestGroupInfoUpdate(fragment: WaiverRequestGroupDetailFragment) {
    fragment.requestLatestGroupInfoUpdate()
}
