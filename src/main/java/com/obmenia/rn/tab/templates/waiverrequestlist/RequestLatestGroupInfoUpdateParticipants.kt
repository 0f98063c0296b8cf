/*
 * Suspending wrapper that forwards to the fragment's own no-argument
 * requestLatestGroupInfoUpdateParticipants.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

suspend fun requestLatestGroupInfoUpdateParticipants(fragment: WaiverRequestGroupDetailFragment) {
    fragment.requestLatestGroupInfoUpdateParticipants()
}
