package com.obmenia.waiverforever.recentlysigned

import app.account.SignedDocSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launches the two follow-up jobs for the backing document of the visible pager page:
 * [WaiversDetailActivity.updateTitle] and [WaiversDetailActivity.updateCheckInStatus].
 */
internal fun CoroutineScope.launchCurrentDocWork(activity: WaiversDetailActivity, doc: SignedDocSource?) {
    // Both jobs start at once; updateCheckInStatus does not wait for updateTitle to finish.
    launch { activity.updateTitle(doc) }
    launch { activity.updateCheckInStatus(doc) }
}
