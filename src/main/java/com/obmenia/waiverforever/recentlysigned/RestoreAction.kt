/*
 * Clears the captured document's archived flag without touching its state field, then posts a
 * restore edit event that carries the document.
 */
package com.obmenia.waiverforever.recentlysigned

import app.waiver.event.EditRemoteWaiverEvent
import com.obmenia.rn.tab.templates.OnlineDoc
import com.obmenia.utils.postEvent
import com.obmenia.waiverforever.bean.RemoteDoc

internal class RestoreAction(private val doc: RemoteDoc) : () -> Unit {
    override fun invoke() {
        doc.archived = false
        postEvent(EditRemoteWaiverEvent(doc, OnlineDoc.WaiverAction.RESTORE))
    }
}
