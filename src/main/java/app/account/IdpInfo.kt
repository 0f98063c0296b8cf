/*
 * Identity-provider settings for an account, mapped by Gson from snake_case JSON keys;
 * default_admin_role lands in adminRole, not a matching name.
 */
package app.account

import com.obmenia.waiverforever.utils.KeepField
import com.google.gson.annotations.SerializedName

@KeepField
data class IdpInfo(
    @SerializedName("idp_name") var idpName: String,
    @SerializedName("account_id") var accountId: String,
    @SerializedName("idp_domain") var idpDomain: String,
    @SerializedName("client_id") var clientId: String,
    @SerializedName("default_admin_role") var adminRole: String
)
