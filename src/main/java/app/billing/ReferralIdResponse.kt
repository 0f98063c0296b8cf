/*
 * A data class holding the single referral ID string, marked with KeepField.
 */
package app.billing

import com.obmenia.waiverforever.utils.KeepField

@KeepField
data class ReferralIdResponse(val referralId: String)
