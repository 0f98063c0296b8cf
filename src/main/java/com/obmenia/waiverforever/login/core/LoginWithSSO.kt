/*
 * Signs a user in through an OIDC identity provider and turns the result into a backend login. The
 * login method looks up provider settings using the entered username, then runs a browser sign-in
 * with the Okta web client. The email from the provider's user profile replaces the username, and
 * the access token is used to register this device with the backend. If the backend answers
 * SSO_USER_ALREADY_EXISTS, a dialog asks for a code and verifyOidc supplies the token instead.
 * Callback-based SDK and dialog calls are wrapped in suspendCancellableCoroutine so the steps run
 * in strict sequence.
 */
package com.obmenia.waiverforever.login.core

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.account.IdpInfo
import app.account.SsoVerifyRequest
import app.binding.SsoCodeDialogBinding
import coroutine.resumeWithError
import coroutine.resumeWithValue
import app.log.LogUtil
import app.device.AddDeviceResponse
import model.LoginResult
import app.ui.AppContext
import com.obmenia.template.component.TextDialog
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.ktx.extension.toRequestBody
import com.obmenia.waiverforever.utils.DeviceIdUtil
import com.obmenia.waiverforever.utils.DeviceUtil
import com.okta.oidc.AuthorizationStatus
import com.okta.oidc.OIDCConfig
import com.okta.oidc.Okta
import com.okta.oidc.RequestCallback
import com.okta.oidc.ResultCallback
import com.okta.oidc.Tokens
import com.okta.oidc.clients.web.WebAuthClient
import com.okta.oidc.net.response.UserInfo
import com.okta.oidc.storage.SharedPreferenceStorage
import com.okta.oidc.util.AuthorizationException
import kotlinx.coroutines.suspendCancellableCoroutine

class LoginWithSSO : ILoginStrategy {

	private val logTag = "LoginWithSSO"

	/**
	 * Builds a fresh client on each call, with the client id and discovery URI from idp and fixed
	 * redirect URIs. Session state lives in shared preferences, so an earlier sign-in can still be
	 * present and is signed out before a new one starts.
	 */
	private suspend fun getTokenFromIdP(activity: FragmentActivity, idp: IdpInfo): Pair<Tokens, UserInfo> {
		val oidcConfig = OIDCConfig.Builder()
			.clientId(idp.clientId)
			.redirectUri("wfapp://sso/login")
			.endSessionRedirectUri("wfapp://sso/logout")
			.scopes("openid", "profile", "email")
			.discoveryUri(idp.idpDomain)
			.create()
		val webClient = Okta.WebAuthBuilder()
			.withConfig(oidcConfig)
			.withContext(AppContext.getApplication())
			.withStorage(SharedPreferenceStorage(AppContext.getApplication()))
			.create()

		// drop any previous session before signing in again
		if (webClient.sessionClient.isAuthenticated) {
			// The returned Boolean is ignored; signOutWebAuth resumes with true on both success
			// and error, so sign-in always proceeds.
			signOutWebAuth(activity, webClient)
		}

		return signInWithWebAuth(activity, webClient)
	}

	/**
	 * Returns the backend token either from device registration or, for an already existing SSO
	 * user, from code verification.
	 */
	private suspend fun loginWithSSO(params: LoginParams, idp: IdpInfo, tokens: Tokens): AddDeviceResponse {
		val accessToken = tokens.accessToken
		// Fails before any network call when the provider issued no access token.
		if (accessToken.isNullOrEmpty()) {
			throw BusinessException("", "sso accessToken is null")
		}

		try {
			val result = apiService().addSsoDevice(
				idp.accountId,
				mapOf(
					"access_token" to accessToken,
					"identifier" to DeviceIdUtil.getDeviceId(),
					"device_name" to DeviceUtil.getBluetoothName(),
					"device_model" to DeviceUtil.getDeviceModel(),
					"platform" to "android"
				).toRequestBody()
			).callWithRetry()
			return result
		} catch (err: BusinessException) {
			// Only SSO_USER_ALREADY_EXISTS falls through to the code prompt; any other code, or a
			// null errorInfo, is rethrown.
			when (err.errorInfo?.code) {
				"SSO_USER_ALREADY_EXISTS" -> {
					// the user already exists: verify with a code entered by the user
				}

				else -> {
					throw err
				}
			}
		}

		// Reached only after the already-exists error, since a successful registration returns
		// inside the try.
		val code = promptSsoCode(params.activity)
		val result = apiService()
			.verifyOidc(SsoVerifyRequest(idp.accountId, accessToken, code))
			.callWithRetry()
		// Wraps the verification token in the same response type as registration, so the caller
		// handles both paths alike.
		return AddDeviceResponse(result.token)
	}

	private suspend fun promptSsoCode(activity: FragmentActivity): String {
		// Suspends until one of the two buttons resumes the continuation; the dialog is made
		// non-cancelable so it can only close through those buttons.
		return suspendCancellableCoroutine { continuation ->
			val dialog = TextDialog(activity)
			val binding = SsoCodeDialogBinding.inflate(LayoutInflater.from(activity), dialog.contentView as ViewGroup, false)
			dialog.setTitleRes(R.string.sso_code_dialog_title)
			dialog.setContentView(binding.root)
			dialog.setCancelable(false)
			dialog.setCanceledOnTouchOutside(false)

			dialog.setPositiveButton(R.string.confirm, TextDialog.DismissGuard {
				val code = binding.etCode.text.toString()
				// don't allow dismiss dialog if code is empty
				if (code.isEmpty()) {
					return@DismissGuard true
				}
				continuation.resumeWithValue(code)
				false
			})

			dialog.setNegativeButton(R.string.cancel, object : TextDialog.DismissGuard {
				override fun canDismiss(): Boolean {
					// Cancelling aborts the whole login with an exception whose message is the
					// localized cancel label.
					continuation.resumeWithError(BusinessException(null, activity.getString(R.string.cancel)))
					return false
				}
			})
			dialog.setNegativeTextColor(activity.resources.getColor(R.color.text_color_default))
			dialog.show()
		}
	}

	private suspend fun signInWithWebAuth(
		activity: FragmentActivity,
		client: WebAuthClient
	): Pair<Tokens, UserInfo> {
		return suspendCancellableCoroutine { continuation ->
			val sessionClient = client.sessionClient
			// The callback is registered before signIn starts, so the result of the browser flow
			// reaches this continuation.
			client.registerCallback(object : ResultCallback<AuthorizationStatus, AuthorizationException> {
				override fun onSuccess(status: AuthorizationStatus) {
					LogUtil.info(logTag, "[onSuccess] status: $status")
					when (status) {
						AuthorizationStatus.AUTHORIZED -> {
							// Only AUTHORIZED continues: it fetches the user profile and pairs it
							// with the session's current tokens.
							sessionClient.getUserProfile(object : RequestCallback<UserInfo, AuthorizationException> {
								override fun onSuccess(result: UserInfo) {
									continuation.resumeWithValue(Pair(sessionClient.tokens, result))
								}

								override fun onError(msg: String?, error: AuthorizationException?) {
									LogUtil.errorWithCause(logTag, "[onError] msg: $msg", error)
									continuation.resumeWithError(
										BusinessException(
											error?.code?.toString(),
											error?.errorDescription
										)
									)
								}
							})
						}

						// SIGNED_OUT and every other status fail with the status text as the
						// message.
						AuthorizationStatus.SIGNED_OUT -> {
							continuation.resumeWithError(BusinessException("", "status: $status"))
						}

						else -> {
							continuation.resumeWithError(BusinessException("", "status: $status"))
						}
					}
				}

				override fun onCancel() {
					LogUtil.warn(logTag, "[onCancel] msg")
					continuation.resumeWithError(BusinessException("", "Cancel"))
				}

				override fun onError(msg: String?, error: AuthorizationException?) {
					LogUtil.errorWithCause(logTag, "[onError] msg: $msg", error)
					continuation.resumeWithError(BusinessException(error?.code?.toString(), error?.errorDescription))
				}
			}, activity)
			// Launches the browser flow; one of the callbacks above resumes the coroutine.
			client.signIn(activity, null)
		}
	}

	private suspend fun signOutWebAuth(activity: FragmentActivity, client: WebAuthClient): Boolean {
		return suspendCancellableCoroutine { continuation ->
			client.signOut(activity, object : RequestCallback<Int, AuthorizationException> {
				override fun onSuccess(result: Int) {
					// Local session data is cleared only when sign-out succeeds.
					client.sessionClient.clear()
					continuation.resumeWithValue(true)
				}

				override fun onError(msg: String?, error: AuthorizationException?) {
					// Errors are swallowed, so a failed sign-out still lets the caller go on to a
					// new sign-in.
					continuation.resumeWithValue(true)
				}
			})
		}
	}

	override suspend fun login(params: LoginParams): LoginResult {
		// The entered username is sent as the provider name for the lookup.
		val idp = apiService().getIdpByName(mapOf("idp_name" to params.username).toRequestBody()).callWithRetry()
		val idpToken = getTokenFromIdP(params.activity, idp)
		// The username is overwritten with the profile's email, or null when the profile has no
		// email.
		params.username = idpToken.second.get("email")?.toString()
		val token = loginWithSSO(params, idp, idpToken.first)
		// The backend token from either path is passed to completeLogin to produce the result.
		return completeLogin(token.token)
	}
}
