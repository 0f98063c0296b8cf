/*
 * Takes new note text and stores it on the captured document, then posts a note-edit event; an
 * empty string is stored as given.
 */
package com.obmenia.waiverforever.recentlysigned

import app.waiver.event.EditRemoteWaiverEvent
import com.obmenia.rn.tab.templates.OnlineDoc
import com.obmenia.utils.postEvent
import com.obmenia.waiverforever.bean.RemoteDoc

internal class NoteEditAction(private val doc: RemoteDoc) : (String) -> Unit {
    override fun invoke(note: String) {
        doc.note = note
        postEvent(EditRemoteWaiverEvent(doc, OnlineDoc.WaiverAction.EDIT_NOTE))
    }
}
