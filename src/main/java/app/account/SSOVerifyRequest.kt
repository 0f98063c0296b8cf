/*
 * SSO verification payload; Gson writes the account ID, access token and auth code under
 * snake_case keys.
 */
package app.account

import com.obmenia.waiverforever.utils.KeepField
import com.google.gson.annotations.SerializedName

@KeepField
data class SSOVerifyRequest(
    @SerializedName("account_id") val accountId: String,
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("auth_code") val authCode: String
)
