/*
 * Logs in with the token from LoginParams, which must be non-null because it is asserted before
 * use.
 */
package com.obmenia.waiverforever.login.core

import model.LoginResult
import com.obmenia.waiverforever.api.response.BusinessException

class TokenLoginStrategy : ILoginStrategy {

    @Throws(BusinessException::class)
    override suspend fun login(params: LoginParams): LoginResult{
        return loginWithToken(params.token!!)
    }
}
