/*
 * Posts a delete edit event for the given source without changing it; the cast throws
 * ClassCastException unless the source is a RemoteDoc.
 */
package com.obmenia.waiverforever.recentlysigned

import app.account.SignedDocSource
import app.waiver.event.EditRemoteWaiverEvent
import com.obmenia.rn.tab.templates.OnlineDoc
import com.obmenia.utils.postEvent
import com.obmenia.waiverforever.bean.RemoteDoc

internal class WaiverDeleteAction(private val source: SignedDocSource) : () -> Unit {
    override fun invoke() {
        postEvent(EditRemoteWaiverEvent(source as RemoteDoc, OnlineDoc.WaiverAction.DELETE))
    }
}
