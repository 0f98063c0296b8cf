/*
 * Wraps VerifiedEmail entries; Gson maps them under the field-named key verifiedEmails.
 */
package app.account

import com.obmenia.waiverforever.utils.KeepField

@KeepField
data class VerifiedEmailsResult(var verifiedEmails: List<VerifiedEmail>)
