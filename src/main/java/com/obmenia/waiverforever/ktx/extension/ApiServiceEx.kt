package com.obmenia.waiverforever.ktx.extension

import app.api.ApiCallbacks
import app.api.ParamsBuilder
import app.api.service.WaiverApi
import coroutine.resumeWithValue
import coroutine.resumeWithError
import app.network.ApiClient
import app.network.BaseCallback
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.api.response.ErrorInfo
import com.obmenia.waiverforever.app.WaiverApp
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call

/**
 * 失败后最多重试 retryCount 次，每次间隔 delayInMills；retry 返回 true 时不再重试
 *
 * @return T? 请求最终成功的 返回值；最终失败且 nullOnFailure 为 true 时返回 null
 * @throws BusinessException 最终失败且 nullOnFailure 为 false 时抛出
 *
 */
suspend fun <T : Any> Call<T>.callOrNull(
    retryCount: Int = 0,
    delayInMills: Long = 3000,
    goLogin: Boolean = true,
    nullOnFailure: Boolean = true,
    retry: ((BusinessException) -> Boolean)? = null
): T? {
    // retryIndex counts failures. With retryCount = 2 there are at most 3 attempts, with a delay
    // before each retry.
    var retryIndex = 0
    while (true) {
        try {
            // Only BusinessException is retried. Any other exception, including cancellation,
            // propagates.
            return this.awaitResult(goLogin)
        } catch (businessException: BusinessException) {
            retryIndex++
            if (retry?.invoke(businessException) == true || retryIndex > retryCount) {
                if (!nullOnFailure) {
                    throw businessException
                }
                break
            }
            // delay suspends and can be cancelled, so cancelling the caller stops further retries.
            delay(delayInMills)
        }
    }
    return null
}

/**
 * @return T? 请求最终成功的 返回值
 * @throws BusinessException
 *
 */
suspend fun <T : Any> Call<T>.call(
    retryCount: Int = 0,
    delayInMills: Long = 3000,
    goLogin: Boolean = true,
    retry: ((BusinessException) -> Boolean)? = null
): T? {
    // With nullOnFailure false, a final failure always throws. awaitResult returns non-null, so
    // the result is never null.
    return callOrNull(retryCount, delayInMills, goLogin, false, retry)
}

/**
 * Suspend extension that awaits for response.
 */
private suspend fun <T : Any> Call<T>.awaitResult(goLogin: Boolean): T {
    return suspendCancellableCoroutine { continuation ->
        val responseCallback = object : BaseCallback<T>() {

            override fun onError(call: Call<T>, error: ErrorInfo) {
                super.onError(call, error)
                continuation.resumeWithError(BusinessException(error))
            }

            override fun onSuccess(call: Call<T>, data: T) {
                continuation.resumeWithValue(data)
            }
        }
        enqueue(
            ApiCallbacks.nonNullCallback(
                responseCallback
            )
        )
    }
}

val Map<String, Any>.requestBody: RequestBody
    get() {
        val paramsBuilder = ParamsBuilder()
        // Parameters are added in the map's iteration order.
        forEach {
            paramsBuilder.add(
                it.key, it.value
            )
        }
        return paramsBuilder.build()
    }


val apiService: WaiverApi
    get() = WaiverApp.getInstance().apiService
val okHttpClient: OkHttpClient
    get() = ApiClient.OK_HTTP_CLIENT
