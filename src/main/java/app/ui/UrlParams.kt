/*
 * Appends encoded query parameters to a URL or strips named ones with a regex.
 */
package app.ui

import java.net.URLEncoder

object UrlParams {
    @JvmStatic
    fun appendParams(url: String, params: Map<String, String?>?): String {
        // A null or empty map returns the URL unchanged, as does a map whose values are all null.
        if (params.isNullOrEmpty()) {
            return url
        }

        val formattedParams = StringBuilder()

        params.keys.forEach { k ->
            val v = params[k] ?: return@forEach
            formattedParams.append(k).append("=").append(
                    URLEncoder.encode(v).replace("\\+".toRegex(), "%20"))
            formattedParams.append("&")
        }

        if (formattedParams.isEmpty()) {
            return url
        }

        val paramsFormatted = formattedParams.toString().let {
            // Drops the trailing "&" left by the loop.
            it.substring(0, it.length - 1)
        }

        return when {
            url.contains("?") -> "$url&$paramsFormatted"
            else -> "$url?$paramsFormatted"
        }
    }

    @JvmStatic
    fun removeParams(url: String, vararg params: String): String {
        var newUrl = url

        params.forEach {
            newUrl = newUrl.replace("(&|(?<=\\?)|^)$it=[^&]*".toRegex(), "")
        }

        return newUrl
    }
}
