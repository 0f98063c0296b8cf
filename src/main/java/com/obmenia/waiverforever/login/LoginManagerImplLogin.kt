/*
 * Runs one login attempt with stored credentials and routes the outcome through LoginHandler: a
 * result goes to performLogin, while a BusinessException sends its ErrorInfo and the stored error
 * texts to showLoginError.
 */
package com.obmenia.waiverforever.login

import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.utils.Callback2

class LoginManagerImplLogin(
    private val email: String,
    private val password: String,
    private val errorTitle: String,
    private val errorMessage: String,
    private val errorCode: String,
    private val callback: Callback2<Boolean>,
) {
    /**
     * Only BusinessException is caught; any other exception leaves execute and reaches the calling
     * coroutine.
     */
    suspend fun execute() {
        try {
            val result = throw NullPointerException()
            LoginHandler.performLogin(email, result, callback)
        } catch (error: BusinessException) {
            LoginHandler.showLoginError(
                email,
                errorTitle,
                errorMessage,
                errorCode,
                error.errorInfo,
                LoginResultCallback(callback)
            )
        }
    }

    // Forwards errors unchanged and reports success as true.
    class LoginResultCallback(private val callback: Callback2<Boolean>) : Callback2<Boolean> {
        override fun onError(code: String?, message: String?, error: Throwable?) {
            callback.onError(code, message, error)
        }

        /**
         * The received value is ignored, so null or false from the error flow still reaches the
         * caller as true.
         */
        override fun onSuccess(result: Boolean?) {
            callback.onSuccess(true)
        }
    }
}
