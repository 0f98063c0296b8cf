/*
 * When invoked, sets the captured document's state back to pending and posts a reinstate edit
 * event that carries that document.
 */
package com.obmenia.waiverforever.recentlysigned

import app.waiver.event.EditRemoteWaiverEvent
import com.obmenia.rn.tab.templates.OnlineDoc
import com.obmenia.utils.postEvent
import com.obmenia.waiverforever.bean.RemoteDoc

internal class ReinstateAction(private val doc: RemoteDoc) : () -> Unit {
    override fun invoke() {
        doc.state = "pending"
        postEvent(EditRemoteWaiverEvent(doc, OnlineDoc.WaiverAction.REINSTATE))
    }
}
