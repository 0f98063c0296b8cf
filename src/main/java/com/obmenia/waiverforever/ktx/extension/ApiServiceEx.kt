package com.obmenia.waiverforever.ktx.extension

import app.api.WaiverApi as ApiCallbacks
import app.api.ParamsBuilder
import app.api.service.WaiverApi
import coroutine.resumeWithValue
import coroutine.resumeWithError
import app.network.ApiClient
import app.network.BaseCallback
import app.ui.ToastUtils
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
            // Only BusinessException is retried, each time on a fresh copy of the call (a call
            // runs once). Any other exception, including cancellation, propagates.
            return (if (retryIndex == 0) this else this.clone()).awaitResult(goLogin)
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

/**
 * The names the callers use for [call]: as an extension, with the call as argument, or as
 * callOrThrow.
 */
suspend fun <T : Any> Call<T>.callWithRetry(): T = call()!!

@JvmName("callWithRetryOf")
suspend fun <T : Any> callWithRetry(call: Call<T>): T = call.call()!!

suspend fun <T : Any> Call<T>.callOrThrow(): T = call()!!

/**
 * Like [call], and with showError the failure's message is also shown as a toast.
 */
suspend fun <T : Any> Call<T>.awaitResponse(showError: Boolean = true): T {
    try {
        return awaitResult(true)
    } catch (e: BusinessException) {
        if (showError) ToastUtils.showShort(e.errorInfo.errorMsg)
        throw e
    }
}

fun Map<String, Any?>.toRequestBody(): RequestBody {
    val paramsBuilder = ParamsBuilder()
    // Parameters are added in the map's iteration order.
    forEach {
        paramsBuilder.add(
            it.key, it.value
        )
    }
    return paramsBuilder.build()
}


fun apiService(): WaiverApi = WaiverApp.getInstance().apiService

fun getOkHttpClient(): OkHttpClient = ApiClient.client
