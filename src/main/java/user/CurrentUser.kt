package user

import android.text.TextUtils
import app.account.AccountSettings
import app.ui.AppContext
import app.ui.JsonParser
import com.google.gson.annotations.SerializedName
import com.obmenia.waiverforever.bean.UserConfig
import com.obmenia.waiverforever.utils.SharedPrefUtils
import com.tencent.mmkv.MMKV

/**
 * The signed-in user: the /api/v3/auth/getUser answer as a UserConfig, with the account settings
 * (/api/v3/accountSettings/getSettings) beside it. Both are kept as JSON in the default
 * preferences; the user name also goes to pref "username", which outlives a session expiry.
 */
class CurrentUser : UserConfig() {
    @JvmField
    @SerializedName("id")
    var userId: String? = null

    fun isLogin(): Boolean = !TextUtils.isEmpty(name) && !TextUtils.isEmpty(token)

    val isLoggedIn: Boolean
        get() = isLogin()

    fun token(): String? = token

    /**
     * The user joined an account that existed before them: only the main admin, who made the
     * account and holds its plan and billing, is offered its referral link.
     */
    fun isAccountExists(): Boolean = !isMainAdmin

    /** Account flags come in "other", like account_suspended. */
    private fun flag(key: String): Boolean = "true".equals(other?.get(key)?.toString(), true)

    val isSubscribed: Boolean
        get() = flag("subscribed")

    /** The account's ID (driver license) scanning feature. */
    fun isScanSupported(): Boolean = flag("scan_id")

    fun isScanEnabled(): Boolean = isScanSupported()

    /** The one DebugActivity picked, else the account's. */
    val marketplace: String
        get() = MMKV.defaultMMKV().decodeString("debug_marketplace") ?: settings().marketplace

    /** A session of a signed-in user. */
    val isRegistered: Boolean
        get() = isLogin()

    /** White-label accounts get none of the vendor's own pages. */
    val isVoteFeaturesHidden: Boolean
        get() = settings().whiteLabelEnabled

    companion object {
        @JvmField val instance = this

        private const val KEY_USER = "current_user"
        private const val KEY_SETTINGS = "account_settings"
        private const val KEY_USERNAME = "username"

        private var user: CurrentUser? = null
        private var settings: AccountSettings? = null

        @JvmStatic
        fun getInstance(): CurrentUser {
            return user ?: (JsonParser.fromJson(read(KEY_USER), CurrentUser::class.java) ?: CurrentUser()).also { user = it }
        }

        @JvmStatic fun get(): CurrentUser = getInstance()
        @JvmStatic fun getCurrent(): CurrentUser = getInstance()
        @JvmStatic fun getConfig(): CurrentUser = getInstance()
        @JvmStatic fun getAccount(): CurrentUser = getInstance()
        @JvmStatic fun getUserConfig(): CurrentUser = getInstance()
        @JvmStatic fun accountInfo(): CurrentUser = getInstance()
        @JvmStatic fun session(): CurrentUser = getInstance()
        @JvmStatic fun plan(): CurrentUser = getInstance()

        private fun settings(): AccountSettings {
            return settings ?: (JsonParser.fromJson(read(KEY_SETTINGS), AccountSettings::class.java) ?: AccountSettings()).also { settings = it }
        }

        /** Stores the getUser answer as the current user. */
        @JvmStatic
        fun setUser(json: String?) {
            user = null
            write(KEY_USER, json)
            write(KEY_USERNAME, getInstance().name)
        }

        @JvmStatic
        fun load(json: String?) = setUser(json)

        @JvmStatic
        fun updateSettings(json: String?) {
            settings = null
            write(KEY_SETTINGS, json)
        }

        @JvmStatic
        fun getUsername(): String? = read(KEY_USERNAME)

        @JvmStatic
        val savedEmail: String?
            get() = getUsername()

        @JvmStatic
        fun setAccountId(accountId: String?) {
            getInstance().account = accountId
            write(KEY_USER, JsonParser.toJson(getInstance()))
        }

        @JvmStatic
        fun setUserId(userId: String?) {
            getInstance().userId = userId
            write(KEY_USER, JsonParser.toJson(getInstance()))
        }

        @JvmStatic
        fun clear() {
            user = null
            settings = null
            write(KEY_USER, null)
            write(KEY_SETTINGS, null)
            write(KEY_USERNAME, null)
        }

        private fun read(key: String): String? = SharedPrefUtils.getString(AppContext.getApplication(), key, null)

        private fun write(key: String, value: String?) = SharedPrefUtils.setString(AppContext.getApplication(), key, value)
    }
}
