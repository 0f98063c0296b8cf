/*
 * Wraps the list of strings returned in the send field.
 */
package waiver.model

import com.obmenia.waiverforever.utils.KeepField

@KeepField
data class SendWaiverRequestEmailsResult(val send: List<String>)
