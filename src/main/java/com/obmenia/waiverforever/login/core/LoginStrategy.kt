/*
 * Declares a suspending login that turns LoginParams into a LoginResult or fails with
 * BusinessException.
 */
package com.obmenia.waiverforever.login.core

import model.LoginResult
import com.obmenia.waiverforever.api.response.BusinessException

interface LoginStrategy {


    @Throws(BusinessException::class)
    suspend fun login2(params: LoginParams): LoginResult
}
