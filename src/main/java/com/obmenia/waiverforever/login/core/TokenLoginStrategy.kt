package com.obmenia.waiverforever.login.core

import model.LoginResult
import com.obmenia.waiverforever.api.response.BusinessException

class TokenLoginStrategy : LoginStrategy, ILoginStrategy {

    @Throws(BusinessException::class)
    override suspend fun login2(params: LoginParams): LoginResult{
        // TOKEN mode requires a non-null token. A null token throws here.
        return loginWithToken(params.token!!)
    }
}
