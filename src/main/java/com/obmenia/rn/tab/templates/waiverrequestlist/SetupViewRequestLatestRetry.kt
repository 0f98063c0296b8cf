/*
 * Makes the same call as setupViewRequestLatest: requestLatestGroupInfo on the fragment, nothing
 * else.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

suspend fun setupViewRequestLatestRetry(fragment: WaiverRequestGroupDetailFragment) {
    with(fragment) {
        requestLatestGroupInfo()
    }
}
