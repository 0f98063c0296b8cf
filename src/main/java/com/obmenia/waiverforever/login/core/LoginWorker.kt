/*
 * Runs a sign-in attempt and reacts to the server's answers. login picks a strategy from the
 * sign-in mode; on success it stores the token and user state, starts follow-up fetches and
 * broadcasts success. A BusinessException is routed by its error code: account selection suspends
 * on a picker and retries with the chosen account id, a verification-code challenge suspends until
 * the MFA screen reports back, and a device limit shows a dialog before the error is rethrown. Any
 * other code is rethrown unchanged, so callers see every failure as BusinessException.
 */
package com.obmenia.waiverforever.login.core

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import coroutine.resumeWithError
import coroutine.resumeWithValue
import json.JsonData
import model.LoginResult
import app.login.model.MfaChallenge
import app.network.TokenStore
import app.onboarding.OnBoardingManager
import app.ui.AppContext
import app.ui.JsonParser
import app.ui.UrlParams
import user.CurrentUser
import app.waiver.core.TemplateManager
import splash.SplashPageManager
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.api.response.ErrorInfo
import com.obmenia.waiverforever.app.AppUrls
import com.obmenia.waiverforever.bean.Organization
import com.obmenia.waiverforever.login.ChooseOrganizationDialog
import com.obmenia.waiverforever.login.LoginManager
import com.obmenia.waiverforever.login.mfa.MfaActivity
import com.obmenia.waiverforever.utils.ActivityLauncher
import com.obmenia.waiverforever.utils.ActivityStack
import com.obmenia.waiverforever.utils.Callback2
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 登录流程控制
 * 此处已经不是单一的EmailPassword登陆了，Sign in with SSO也在这里
 */
class LoginWorker {

    /**
     * 登录到服务器
     *
     * @throws BusinessException
     */
    @Throws(BusinessException::class)
    suspend fun login(params: LoginParams) {
        // The catch covers only the strategy call and onLoginSuccess. Exceptions raised by
        // handleLoginError are thrown from inside the catch block, so they leave login to the
        // caller.
        try {
            val loginStrategy = createLoginStrategy(params)
            val result = loginStrategy.login(params)
            onLoginSuccess(params.username, result)
        } catch (e: BusinessException) { // 此处要特别注意
            handleLoginError(params, e.errorInfo)
        }
    }

    /**
     * Only SSO and TOKEN are tested explicitly, so EMAIL_PASSWORD falls through to the password
     * strategy.
     */
    private fun createLoginStrategy(params: LoginParams): ILoginStrategy {
        return if (params.signInMode == SignInMode.SSO) {
            LoginWithSSO()
        } else if (params.signInMode == SignInMode.TOKEN) {
            TokenLoginStrategy()
        } else {
            LoginWithPassword()
        }
    }

    private suspend fun handleLoginError(params: LoginParams, errorInfo: ErrorInfo) {
        when (errorInfo.code) {
            "NEED_SELECT_ACCOUNT" -> {
                // The organization list sits under a nested "data" key of the error payload. The
                // TypeToken subclass keeps the List<Organization> element type for Gson.
                val organizations: List<Organization> =
                    JsonParser.fromJson<List<Organization>>(
                        JsonData(errorInfo.data).get("data"), OrganizationListTypeToken().getType())!!
                val organization =
                    selectOrganization(organizations)
                // Retries the whole flow with only accountId changed. If the server answers
                // NEED_SELECT_ACCOUNT again, the picker is shown again.
                login(params.copy(accountId = organization.id))
            }

            "VERIFY_CODE_SENT" -> {
                val data = JsonData(errorInfo.data)
                val mfaChallenge = JsonParser.fromJson(
                    data["data"], MfaChallenge::class.java
                )!!
                // Suspends until the MFA screen calls back. A success value lets login return
                // without onLoginSuccess running here, while an error surfaces as
                // BusinessException.
                requestMfaVerification(mfaChallenge, params.username, params.password)
            }

            "DEVICE_LIMIT_REACHED" -> {
                val data = JsonData(errorInfo.data)
                val info: Map<String, String>? = JsonParser.fromJson<Map<String, String>>(
                    data["data"], StringMapTypeToken().getType())
                // The dialog is shown but not awaited, so the error is rethrown at once while the
                // dialog stays on screen.
                showDeviceLimitDialog(info, params.username)
                throw BusinessException(errorInfo)
            }

            else -> {
                throw BusinessException(errorInfo)
            }
        }
    }

    private suspend fun requestMfaVerification(
        challenge: MfaChallenge,
        username: String?,
        password: String?,
    ): Boolean {
        // Username and password are asserted non-null, so this path needs both in params.
        return suspendCancellableCoroutine { cont ->
            MfaActivity.launch(username!!, password!!, challenge, MfaResultCallback(cont))
        }
    }

    private suspend fun selectOrganization(organizations: List<Organization>): Organization {
        // The picker is made non-cancelable, so the coroutine resumes only when an organization is
        // chosen.
        return suspendCancellableCoroutine { cont ->
            val activity = ActivityStack.topActivity
            val picker = OrganizationPicker(activity, cont)
            picker.setCancelable(false)
            picker.populate(organizations, null)
            picker.show()
        }
    }

    /**
     * Data from a different, non-empty previous user is cleared before the new token, user and ids are
     * written below.
     */
    private fun onLoginSuccess(username: String?, loginResult: LoginResult) {
        val context = AppContext.getApplication()
        val lastUsername = CurrentUser.getUsername()
        // For example, a last user "a" and a new user "b" clear the old data. An empty last user,
        // or the same name, keeps it.
        if (!TextUtils.isEmpty(lastUsername) && !TextUtils.equals(lastUsername, username)) {
            LoginManager.clearOldUserData(context)
        }

        // The same token is written to both stores.
        TokenStore.setToken(loginResult.token)
        TokenStore.setTokenV3(loginResult.token)

        CurrentUser.updateSettings(loginResult.settings)
        CurrentUser.setUser(loginResult.user)
        CurrentUser.setAccountId(loginResult.accountId)
        CurrentUser.setUserId(loginResult.userId)

        OnBoardingManager.getInstance().setEnabled(true)
        // Third-party login runs only when a username is known, so a login that passed none skips
        // it.
        if (!TextUtils.isEmpty(username)) {
            LoginManager.loginThirdPartyService()
        }
        TemplateManager.getInstance().fetchTemplates(null)
        // The splash pages too, so that kiosk settings opens on the current one.
        SplashPageManager.getInstance().fetchPages(null)

        // Sent last, after all state above is written, so receivers see the new user.
        context.sendBroadcast(Intent(LOGIN_SUCCESS_ACTION))
    }

    private fun openDeviceLimitPage(limitCount: String, username: String?) {
        // These become query parameters appended to the device-limit URL, which is opened with the
        // application context.
        val data: MutableMap<String, String?> = HashMap<String, String?>()
        data.put("username", username)
        data.put("limit_count", limitCount)
        data.put("app_version", "3.56.4")
        val application: Context = AppContext.getApplication()
        ActivityLauncher.openUrl(
            application,
            UrlParams.appendParams(AppUrls.getDeviceLimitUrl(AppContext.getApplication()), data)
        )
    }

    private fun showDeviceLimitDialog(info: Map<String, String>?, username: String?) {
        val activity = ActivityStack.topActivity
        // Cancel only closes the dialog, and "more info" opens the device-limit page. The dialog
        // cannot be dismissed by tapping outside it.
        AlertDialog.Builder(activity)
            .setTitle(activity!!.getResources().getString(R.string.dialog_device_limit_reached_title))
            .setMessage(activity.getResources().getString(R.string.dialog_device_limit_reached_message))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.more_info) { dialog, which -> onDeviceLimitMoreInfo(info, username) }
            .setCancelable(false)
            .create()
            .show()
    }

    private fun onDeviceLimitMoreInfo(info: Map<String, String>?, username: String?) {
        // A null info map passes an empty limit count.
        openDeviceLimitPage((if ((info == null)) "" else info.get("device_limit"))!!, username)
    }

    /**
     * Subclassing TypeToken lets Gson read the generic element types at runtime.
     */
    class OrganizationListTypeToken : TypeToken<List<Organization>>()

    class StringMapTypeToken : TypeToken<Map<String, String>>()

    /**
     * Bridges the MFA screen's callback to the suspended coroutine. Success resumes with the
     * value, and an error resumes by throwing a BusinessException built from the code, message and
     * cause.
     */
    class MfaResultCallback(private val continuation: CancellableContinuation<Boolean>) : Callback2<Boolean> {
        override fun onSuccess(value: Boolean) {
            this.continuation.resumeWithValue(value)
        }

        override fun onError(errorCode: String?, message: String?, cause: Throwable?) {
            this.continuation.resumeWithError(
                BusinessException(ErrorInfo(errorCode, message, cause))
            )
        }
    }

    class OrganizationPicker(
        activity: Activity?,
        private val continuation: CancellableContinuation<Organization>
    ) : ChooseOrganizationDialog(activity) {
        /**
         * Dismisses before resuming, so the dialog is closed before login retries with the chosen
         * account.
         */
        override fun onOrganizationSelected(item: Organization) {
            dismiss()
            this.continuation.resumeWithValue(item)
        }
    }

    companion object {
        /**
         * Broadcast action sent once a successful login has stored its state.
         */
        private const val LOGIN_SUCCESS_ACTION = "com.obmenia.waiverforever.action.LOGIN_SUCCESS"
    }
}
