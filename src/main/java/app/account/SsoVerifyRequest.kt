package app.account

import com.obmenia.waiverforever.utils.KeepField
import com.google.gson.annotations.SerializedName

/**
 * Body of the SSO verification: the IdP's access token and the code the user typed.
 */
@KeepField
data class SsoVerifyRequest(
    @SerializedName("account_id") val accountId: String,
    @SerializedName("access_token") val accessToken: String,
    val code: String
)
