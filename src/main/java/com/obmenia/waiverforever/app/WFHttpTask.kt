/*
 * Builds an HTTP request through chained setters and runs it on the IO dispatcher with the shared
 * OkHttp client, returning the body text or null.
 */
package com.obmenia.waiverforever.app

import com.obmenia.waiverforever.ktx.extension.getOkHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class WFHttpTask {
  enum class WFHttpTaskMethod {
    GET, POST;
  }

  private var method = WFHttpTaskMethod.GET
  /**
   * Must be set through setUrl before callOrNull; an unset url throws, and callOrNull's catch
   * turns that into null.
   */
  private lateinit var url: String
  private val headers = mutableMapOf<String, String>()
  private var body: RequestBody? = null


  fun setUrl(url: String): WFHttpTask {
    this.url = url
    return this
  }

  suspend fun callOrNull() = withContext(Dispatchers.IO) {
    try {
      val okHttpClient: OkHttpClient = getOkHttpClient()
      val request: Request = Request.Builder()
        .url(url)
        .apply {
          headers.forEach { (k, v) ->
            addHeader(k, v)
          }
        }
        .method(method.name, body)
        .build()
      // Only a 2xx response's body text is returned; an error status, an exception or a missing
      // body give null.
      okHttpClient.newCall(request).execute().use { if (it.isSuccessful) it.body?.string() else null }
    } catch (_: Exception) {
      null
    }
  }
}
