/*
 * Immutable event pairing a RemoteDoc with an OnlineDoc.WaiverAction; equality compares both.
 */
package app.waiver.event

import com.obmenia.rn.tab.templates.OnlineDoc
import com.obmenia.waiverforever.bean.RemoteDoc

data class EditRemoteWaiverEvent(val waiver: RemoteDoc, val option: OnlineDoc.WaiverAction)
