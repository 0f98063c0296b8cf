/*
 * Finishes a login once a token is known. It loads the account settings and then the user, sending
 * the token as a bearer credential and retrying each call, and packs the token, settings and user
 * into a LoginResult. fetchLoginResult only passes through to performFetchLoginResult.
 */
package com.obmenia.waiverforever.login.core

import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import model.LoginResult
import app.network.bearer

object LoginStrategyCC {
    @JvmStatic
    @Throws(BusinessException::class)
    suspend fun performFetchLoginResult(login: ILoginStrategy, token: String): LoginResult {
        val setting = apiService().getAccountSettings(token.bearer()).callWithRetry()!!
        val user = apiService().getUser(token.bearer()).callWithRetry()!!
        return LoginResult(token, setting, user)
    }

    @JvmStatic
    @Throws(BusinessException::class)
    suspend fun fetchLoginResult(strategy: ILoginStrategy, token: String): LoginResult {
        return performFetchLoginResult(strategy, token)
    }
}
