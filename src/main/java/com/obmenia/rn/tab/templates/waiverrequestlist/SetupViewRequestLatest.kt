/*
 * Calls requestLatestGroupInfo with the fragment as receiver, adding no other steps.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

suspend fun setupViewRequestLatest(fragment: WaiverRequestGroupDetailFragment) {
    with(fragment) {
        requestLatestGroupInfo()
    }
}
