/*
 * Holds the login screen's state in one StateFlow and checks in the background whether a typed
 * email belongs to an unverified account. Setters replace the state with modified copies. A
 * collector started in init watches the valid-email and focus pair, waits for a second of quiet,
 * then calls addDevice. A USER_NOT_VERIFIED error from that call stamps emailNotVerifiedTime with
 * the current time, and any other outcome resets it to 0.
 */
package com.obmenia.waiverforever.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.log.LogUtil
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.login.core.SignInMode
import com.obmenia.waiverforever.utils.DeviceIdUtil
import com.obmenia.waiverforever.utils.DeviceUtil
import com.obmenia.waiverforever.utils.EmailParser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class LoginViewModel : ViewModel() {
    companion object

    private val uiStateFlow = MutableStateFlow<UiState>(UiState())
    val uiState = uiStateFlow.asStateFlow()

    data class UiState(
        val email: String? = null,
        val password: String? = null,
        val emailFieldHasFocus: Boolean = false,
        val emailEditable: Boolean = true,
        val emailNotVerifiedTime: Long = 0, // 邮件是否校验的标记
        val signInMode: SignInMode = SignInMode.EMAIL_PASSWORD
    )

    init {
        viewModelScope.launch {
            uiState.map { (if (EmailParser.isValidEmail(it.email)) it.email else null) to it.emailFieldHasFocus }
                .distinctUntilChanged().debounce { 1000L }.collectLatest {
                if (it.first != null) {
                    checkIfEmailVerified()
                }
            }
        }
    }

    private suspend fun checkIfEmailVerified() {
        var errorCode: String? = null
        val email = uiStateFlow.value.email
        try {
            apiService().addDevice(
                email,
                null,
                null,
                null,
                null,
                DeviceIdUtil.getDeviceId(),
                DeviceUtil.getBluetoothName(),
                DeviceUtil.getDeviceModel()
            ).callWithRetry()
        } catch (error: BusinessException) {
            errorCode = error.errorInfo.code
        }
        // A successful call or any other error code counts as verified, and exceptions other than
        // BusinessException propagate out of this method.
        val notVerified = errorCode == "USER_NOT_VERIFIED"
        LogUtil.debugFormat(
            "LoginViewModel",
            "[checkIfEmailVerified] email: %s, verified: %s",
            email,
            !notVerified
        )
        // Drops the answer if the email changed while the request ran, so a late reply cannot flag
        // a different address.
        if (uiStateFlow.value.email != email) return
        uiStateFlow.value = uiStateFlow.value.copy(
            emailNotVerifiedTime = if (!notVerified) 0 else System.currentTimeMillis()
        )
    }

    fun setCredentials(email: String?, password: String?, emailEditable: Boolean) {
        uiStateFlow.value = uiStateFlow.value.copy(
            email = email,
            password = password,
            emailEditable = emailEditable
        )
    }

    fun setEmail(email: String?) {
        // Clears the unverified stamp so a flag raised for the previous address is not shown
        // against the new one.
        uiStateFlow.value = uiStateFlow.value.copy(email = email, emailNotVerifiedTime = 0)
    }

    fun setEmailFieldFocus(hasFocus: Boolean) {
        uiStateFlow.value = uiStateFlow.value.copy(emailFieldHasFocus = hasFocus)
    }

    fun setSignInMode(mode: SignInMode) {
        uiStateFlow.value = uiStateFlow.value.copy(signInMode = mode)
    }
}
