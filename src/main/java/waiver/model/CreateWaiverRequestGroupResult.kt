/*
 * Gson-mapped result of creating a request group: its group_id plus the send_emails outcome.
 */
package waiver.model

import com.obmenia.waiverforever.utils.KeepField
import com.google.gson.annotations.SerializedName

@KeepField
data class CreateWaiverRequestGroupResult(@SerializedName("group_id") val groupId:String, @SerializedName("send_emails")val sendWaiverRequestEmails: SendWaiverRequestEmailsResult)
