/*
 * Replaces the captured document's tags with the given list, including an empty one, then posts a
 * tag-edit event that carries the document.
 */
package com.obmenia.waiverforever.recentlysigned

import app.waiver.event.EditRemoteWaiverEvent
import com.obmenia.rn.tab.templates.OnlineDoc
import com.obmenia.utils.postEvent
import com.obmenia.waiverforever.bean.RemoteDoc

internal class TagEditAction(private val doc: RemoteDoc) : (List<OnlineDoc.WaiverTag>) -> Unit {
    override fun invoke(tags: List<OnlineDoc.WaiverTag>) {
        doc.tags = tags
        postEvent(EditRemoteWaiverEvent(doc, OnlineDoc.WaiverAction.EDIT_TAG))
    }
}
