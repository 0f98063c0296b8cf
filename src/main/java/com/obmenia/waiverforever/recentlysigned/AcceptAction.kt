/*
 * When invoked, marks the captured document accepted, then posts an accept edit event that carries
 * the same document.
 */
package com.obmenia.waiverforever.recentlysigned

import app.waiver.event.EditRemoteWaiverEvent
import com.obmenia.rn.tab.templates.OnlineDoc
import com.obmenia.utils.postEvent
import com.obmenia.waiverforever.bean.RemoteDoc

internal class AcceptAction(private val doc: RemoteDoc) : () -> Unit {
    override fun invoke() {
        // This is set before posting, so the document handed to the event already holds the new
        // state.
        doc.state = "accepted"
        postEvent(EditRemoteWaiverEvent(doc, OnlineDoc.WaiverAction.ACCEPT))
    }
}
