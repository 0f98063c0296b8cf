package com.obmenia.waiverforever.login.core

import com.obmenia.waiverforever.api.response.BusinessException
import model.LoginResult

/**
 * One way of signing in. Failures must be thrown as BusinessException so LoginWorker can act on
 * their error code. Every way ends with a device token, which fetchLoginResult turns into the
 * LoginResult (account settings and user).
 */
interface ILoginStrategy {

    @Throws(BusinessException::class)
    suspend fun login(params: LoginParams): LoginResult

    @Throws(BusinessException::class)
    suspend fun fetchLoginResult(token: String): LoginResult = LoginStrategyCC.fetchLoginResult(this, token)

    suspend fun completeLogin(token: String): LoginResult = fetchLoginResult(token)

    suspend fun loginWithToken(token: String): LoginResult = fetchLoginResult(token)
}
