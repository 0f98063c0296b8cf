/*
 * Rewrites each outgoing request by copying it into a builder, applying the session authorization
 * rule, and adding the User-Agent and platform headers before it proceeds.
 */
package app.network

import android.text.TextUtils
import app.api.UserAgent
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        val requestBuilder = originRequest.newBuilder()
        addSessionAuthorization(originRequest, requestBuilder)
        addUserAgent(requestBuilder)
        return chain.proceed(requestBuilder.build())
    }

    /**
     * 增加鉴权
     * @param originRequest 原始的请求
     * @param requestBuilder 新请求的构造
     */
    private fun addSessionAuthorization(
        originRequest: Request,
        requestBuilder: Request.Builder
    ) {
        // A _wf_session_version of "3" adds a bearer token from TokenStore, but only when the
        // request has no non-empty Authorization header. Any non-empty marker is then stripped, so
        // it never reaches the server. For example, version "2" gets no token but still loses the
        // marker.
        val sessionVersion = originRequest.header("_wf_session_version")
        if ("3" == sessionVersion) {
            val authorization = originRequest.header("Authorization")
            if (authorization.isNullOrEmpty()) {
                requestBuilder.addHeader("Authorization", "Bearer ${TokenStore.getToken()}")
            }
        }
        if (!TextUtils.isEmpty(sessionVersion)) {
            requestBuilder.removeHeader("_wf_session_version")
        }
    }

    /**
     * 添加通用header
     */
    private fun addUserAgent(requestBuilder: Request.Builder) {
        val userAgent: String = UserAgent.userAgent()
        requestBuilder.addHeader("User-Agent", userAgent)
        requestBuilder.addHeader("platform", "android")
    }
}
