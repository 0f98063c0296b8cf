/*
 * Drives the multi-factor verification screen by holding a single UiState flow that the view
 * observes. The starting challenge is treated as already sent, and its send time and challenge are
 * cached per MFA type string. sendVerifyCode either replays the cached challenge while its resend
 * window is still open or asks WaiverApi.addDevice for a new one, and onVerifyCodeSent then starts
 * a once-per-second resend countdown. validate submits the entered code through LoginManager.login
 * and reports either verifySuccess or an ApiError.
 */
package com.obmenia.waiverforever.login.mfa

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.WaiverApi
import app.network.BaseCallback
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.api.response.ErrorInfo
import com.obmenia.waiverforever.bean.login.MfaType
import com.obmenia.waiverforever.login.LoginManager
import com.obmenia.waiverforever.login.core.LoginParams
import com.obmenia.waiverforever.login.core.SignInMode
import json.JsonData
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.login.model.MfaChallenge
import com.obmenia.waiverforever.bean.login.MfaType as MfaTypes
import app.account.Error as ApiError
import retrofit2.Call
import app.ui.JsonParser
import app.ui.ToastUtils

/**
 * email and password are kept so they can be sent again with every code request and with the final
 * login.
 */
class MfaViewModel(initMfa: MfaChallenge, val email: String, val password: String) : ViewModel() {
    private val _uiState = MutableStateFlow(UiState())
    val uiState = _uiState.asStateFlow()
    private var countdownJob: Job? = null
    private var validateJob: Job? = null

    data class UiState(
        val loading: Boolean = false,
        val resendCountdown: Long = 0,
        val mfa: MfaChallenge? = null,
        val otherMfaTypes: List<MfaType>? = null,
        val error: ApiError? = null,
        val verifySuccess: Boolean = false,
    )

    /**
     * Epoch milliseconds of the last real send for each MFA type string; sendVerifyCode compares
     * against this to decide whether a new request is allowed.
     */
    private val lastSentTimes = mutableMapOf<String, Long>()
    /**
     * Last challenge received for each MFA type, replayed when a resend falls inside the window.
     */
    private val mfaByType = mutableMapOf<String, MfaChallenge>()
    init {
        // 带进类型表示已经发送过code
        lastSentTimes[initMfa.mfaType.type] = System.currentTimeMillis()
        mfaByType[initMfa.mfaType.type] = initMfa

        _uiState.update {
            it.copy(
                mfa = initMfa,
                otherMfaTypes = initMfa.otherMfaTypes,
                resendCountdown = initMfa.mfaType.durationInSecond
            )
        }
        /**
         * A type with no resend duration gets no toast and no countdown.
         */
        if (initMfa.mfaType.durationInSecond > 0)
            onVerifyCodeSent(initMfa)

    }

    /**
     * Publishes the challenge and starts the resend countdown; useCache means the challenge is a
     * replay, so the original send time is kept.
     */
    private fun onVerifyCodeSent(mfa: MfaChallenge, useCache: Boolean = false) {
        ToastUtils.showLong(R.string.mfa_code_sent)
        var duration = mfa.mfaType.durationInSecond
        val currentTime = System.currentTimeMillis()
        val lastSendTime = lastSentTimes[mfa.mfaType.type]
        // With no recorded time the difference is huge and the full duration is used; for example,
        // duration 60 with a send 15 s ago gives timeGone 15 and a countdown of 45.
        val timeGone = (currentTime - (lastSendTime ?: 0)) / 1000
        if (timeGone < duration)
            duration = duration - timeGone
        _uiState.update {
            it.copy(
                mfa = mfa,
                otherMfaTypes = mfa.otherMfaTypes,
                resendCountdown = duration
            )
        }
        // Leaving the timestamp alone on replays stops repeated taps from pushing the window
        // forward.
        if (!useCache)
            lastSentTimes[mfa.mfaType.type] = System.currentTimeMillis()


        // Cancelling first ensures that only one loop decrements resendCountdown.
        countdownJob?.cancel()

        if (duration > 0) {
            // ⏳ 倒计时逻辑
            countdownJob = viewModelScope.launch {
                // The loop ends when the counter reaches zero or when the scope is cancelled.
                while (isActive && _uiState.value.resendCountdown > 0) {
                    delay(1000)
                    _uiState.update { it.copy(resendCountdown = _uiState.value.resendCountdown - 1) }
                }
            }
        }
    }

    fun sendVerifyCode(type: String) {
        // A type string that MfaTypes does not recognise throws here.
        val mfaType = MfaTypes.fromType(type)!!
        val duration = mfaType.durationInSecond
        //上次发送的时间没有超过duration，直接用上次的发送code返回的mfaChallengo显示
        if (duration > 0) {
            val currentTime = System.currentTimeMillis()
            // The duration is in seconds and the times are in milliseconds, hence the factor of
            // 1000.
            if (currentTime - (lastSentTimes[type] ?: 0) < mfaType.durationInSecond * 1000) {
                // An entry exists here because a recorded time is only set together with a cached
                // challenge, either in init or in the VERIFY_CODE_SENT branch.
                val mfa = mfaByType[type]!!
                onVerifyCodeSent(mfa, useCache = true)
                return
            }
        }

        _uiState.update {
            it.copy(loading = true, error = null)
        }
        // The new challenge comes back through onError with the code VERIFY_CODE_SENT rather than
        // through onSuccess.
        WaiverApi.addDevice(email, null, password, type, null, object : BaseCallback<Void>() {
            override fun onError(call: Call<Void>, error: ErrorInfo) {
                _uiState.update {
                    it.copy(loading = false)
                }
                when (error.code) {
                    "SEND_VERIFY_CODE_RATE_LIMIT" -> ToastUtils.showLong(R.string.mfa_code_sent_limit)

                    "VERIFY_CODE_SENT" -> {
                        // The challenge is nested under a "data" key inside the error payload.
                        val jsonData = JsonData(error.data)
                        val mfa = JsonParser.fromJson(
                            jsonData.get("data"),
                            MfaChallenge::class.java
                        )!!
                        mfaByType[mfa.mfaType.type] = mfa
                        onVerifyCodeSent(mfa)

                    }

                    "VERIFY_CODE_INCORRECT" ->
                        _uiState.update { it.copy(error = ApiError(error.code, error.msg)) }

                    else -> ToastUtils.showLong(error.msg)
                }
            }

            override fun onSuccess(call: Call<Void>, response: Void) {

            }

        })
    }

    fun resendCode(type: String) {
        sendVerifyCode(type)
    }

    fun validate(
        activity: MfaActivity,
        verifyCode: String
    ) {
        _uiState.update {
            it.copy(
                loading = true,
                error = null
            )
        }
        // Cancelling any earlier attempt keeps an older login result from overwriting the state of
        // the newest one.
        validateJob?.cancel()

        // 使用 viewModelScope 启动协程，ViewModel 销毁时自动取消
        validateJob = viewModelScope.launch {
            try {
                LoginManager.login(
                    LoginParams(
                        activity,
                        signInMode = SignInMode.EMAIL_PASSWORD,
                        username = email,
                        password = password,
                        verifyType = _uiState.value.mfa?.mfaType?.type,
                        verifyCode = verifyCode
                    )
                )
                _uiState.update {
                    it.copy(
                        loading = false,
                        verifySuccess = true
                    )
                }
            } catch (e: BusinessException) {
                _uiState.update {
                    it.copy(
                        loading = false,
                        error = ApiError(e.errorCode, e.errorMsg)
                    )
                }
            }
        }
    }
}
