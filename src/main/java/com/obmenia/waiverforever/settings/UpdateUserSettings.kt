/*
 * Refreshes the account settings and user profile, only when logged in and connected. It captures
 * the v3 token and fetches settings, then user, in a main-scope coroutine. It applies both to
 * CurrentUser only if the token has not changed meanwhile. A BusinessException is logged and
 * nothing is applied.
 */
package com.obmenia.waiverforever.settings

import app.network.TokenStore
import app.log.LogUtil
import app.ui.AppContext
import user.CurrentUser
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.login.LoginManager
import com.obmenia.waiverforever.utils.NetworkUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * UpdateUserSettings
 * 同步账户设置与用户信息
 */
class UpdateUserSettings {

    fun updateSettings() {
        if (LoginManager.isLoggedIn() && NetworkUtil.isNetworkConnected(AppContext.getApplication())) {
            // The token is captured once; it is sent with both requests and compared after they
            // finish.
            val tokenV3 = TokenStore.getTokenV3()
            MainScope().launch {
                try {
                    val bearerToken = "Bearer $tokenV3"

                    // A null result raises NullPointerException, which the catch below does not
                    // handle.
                    val settings = apiService().getAccountSettings(bearerToken).callWithRetry()!!

                    // The requests run one after the other, so the user is fetched only after the
                    // settings call succeeds.
                    val user = apiService().getUser(bearerToken).callWithRetry()!!

                    // 请求期间token已变化则丢弃结果
                    if (TokenStore.getTokenV3() != tokenV3) {
                        return@launch
                    }

                    // Settings and user are applied together; if either request fails, neither is
                    // applied.
                    CurrentUser.updateSettings(settings)
                    CurrentUser.setUser(user)

                } catch (e: BusinessException) {
                    LogUtil.errorWithCause("UpdateUserSettings", "error", e)
                }
            }

        }
    }

}
