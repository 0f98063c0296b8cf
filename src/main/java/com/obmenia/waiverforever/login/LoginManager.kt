/*
 * Coordinates a user's login lifecycle as a singleton. login hands the parameters to LoginWorker,
 * logs the result and rethrows failures. loginThirdPartyService then pushes the current token and
 * user name to session tracking, crash logging, Firebase Analytics and cloud messaging.
 * onLogoutSuccess clears tokens and the current user, then the waiver and template caches and the
 * app settings through clearOldUserData.
 */
package com.obmenia.waiverforever.login

import user.CurrentUser
import android.content.Context
import android.preference.PreferenceManager
import android.text.TextUtils
import app.log.LogUtil
import app.network.TokenStore
import app.ui.AppContext
import app.waiver.core.TemplateManager
import app.waiver.core.WaiverCacheManager
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.cloudmessage.CloudMessageManager
import com.obmenia.waiverforever.login.core.LoginParams
import com.obmenia.waiverforever.login.core.LoginWorker
import com.obmenia.waiverforever.settings.PasswordStore
import com.google.firebase.analytics.FirebaseAnalytics
import session.SessionTracker
import crash.CrashLogger

object LoginManager {
    /**
     * Gives Java callers a static field for reaching the object.
     */
    @JvmField val instance = this
    fun clearOldUserData(context: Context?) {
        LogUtil.debug("LoginManager", "[clearOldUserData]")
        WaiverCacheManager.getInstance().clearCaches()
        TemplateManager.getInstance().clearCache()
        clearSettings(context)
    }

    /**
     * Keys are overwritten with their default values instead of removed. commit writes
     * synchronously, so the defaults are stored before the passcode is cleared and the method
     * returns.
     */
    private fun clearSettings(context: Context?) {
        LogUtil.debug("LoginManager", "[clearSettings]")
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val edit = sp.edit()
        edit.putString("token", "")
        edit.putString("current_doc", "")
        edit.putString("doc_key_list", "")
        edit.putString("doc_name_list", "")
        edit.putBoolean("drag_clear", false)
        edit.putBoolean("auto_upload", true)
        edit.putBoolean("multiple_waivers", true)
        edit.putBoolean("scan_id", true)
        edit.putBoolean("scan_barcode", true)
        edit.putBoolean("splash_page", false)
        edit.putString("splash_page_content", "")
        edit.putBoolean("sw_auto_launch_kiosk_mode", true)
        edit.commit() //commit()是同步的
        PasswordStore.setPasscode(context, null)
    }

    /**
     * Both the user name and the token must be non-empty. EmailNotVerifiedDialog uses this to
     * choose which email endpoint to call.
     */
    fun isLoggedIn(): Boolean {
        return !TextUtils.isEmpty(CurrentUser.getUserConfig().name)
                && !TextUtils.isEmpty(TokenStore.getToken())
    }

    /**
     * BusinessException is only logged here and rethrown, so the caller still decides how to
     * report the failure.
     */
    @Throws(BusinessException::class)
    suspend fun login(loginParams: LoginParams) {
        try {
            LogUtil.infoFormat("LoginManager", "[login] start loginParams: %s", loginParams)
            LoginWorker().login(loginParams)
            LogUtil.info("LoginManager", "[login] success")
        } catch (e: BusinessException) {
            LogUtil.errorWithCause("LoginManager", "[login] error", e)
            throw e
        }
    }

    /**
     * This reads whatever token and user name are current, so the services get a real identity
     * only once those are set.
     */
    fun loginThirdPartyService() {
        LogUtil.debug("LoginManager", "[loginThirdPartyService]")
        SessionTracker.setToken(TokenStore.getTokenV3())
        CrashLogger.setUserName(
            AppContext.getApplication(), CurrentUser.getUserConfig().name
        )
        FirebaseAnalytics.getInstance(AppContext.getApplication()).setUserId(CurrentUser.getUserConfig().name) //上传登录用户ID，在Firebase中和用户行为关联起来
        CloudMessageManager.getInstance().initialize()
    }

    /**
     * Tokens and the user are cleared before caches and settings, so isLoggedIn already returns
     * false while the cleanup runs.
     */
    fun onLogoutSuccess(context: Context?) {
        LogUtil.debug("LoginManager", "[onLogoutSuccess]")
        TokenStore.clearTokens()
        CurrentUser.clear()
        clearOldUserData(context)
    }
}
