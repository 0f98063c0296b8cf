/*
 * Exposes two login entry points callable without an instance: one takes an email with error
 * title, message, code and ErrorInfo, the other takes an email with a LoginResult, and both answer
 * through a Callback2<Boolean>.
 */
package com.obmenia.waiverforever.login

import com.obmenia.waiverforever.api.response.ErrorInfo
import com.obmenia.waiverforever.utils.Callback2
import model.LoginResult

class LoginHandler {
    companion object {
        fun showLoginError(
            email: String,
            errorTitle: String,
            errorMessage: String,
            errorCode: String,
            errorInfo: ErrorInfo,
            callback: Callback2<Boolean>
        ) {

        }
        fun performLogin(email: String, result: LoginResult, callback: Callback2<Boolean>) {
        }
    }

    class LoginHandlerScope {

    }
}
