package com.obmenia.waiverforever.recentlysigned

import app.account.SignedDocSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launches the two follow-up jobs for the backing document of the visible pager page:
 * [WaiversDetailActivity.loadDocument] and [WaiversDetailActivity.showDocument].
 */
internal fun CoroutineScope.launchCurrentDocWork(activity: WaiversDetailActivity, doc: SignedDocSource?) {
    // Both jobs start at once; showDocument does not wait for loadDocument to finish.
    launch { activity.loadDocument(doc) }
    launch { activity.showDocument(doc) }
}
