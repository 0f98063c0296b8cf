/*
 * An email address, optional display name (JSON display_name) and whether it is verified.
 */
package app.account

import com.obmenia.waiverforever.utils.KeepField
import com.google.gson.annotations.SerializedName

@KeepField
data class VerifiedEmail(var address: String, @SerializedName("display_name") var displayName: String?, var verified: Boolean)
