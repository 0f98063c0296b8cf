/*
 * Logs each HTTP exchange when isDebug is set: first the request, then the URL, the status code
 * and a text view of the response body. When isDebug is false, requests pass straight through. The
 * body is buffered in full, inflated from a copy when gzip-encoded, and checked for binary content
 * before printing, all without consuming what the caller reads. Network failures are logged and
 * then rethrown.
 */
package app.network

import androidx.annotation.RequiresApi
import app.log.LogUtil
import app.logging.LogBuilder
import app.logging.LogPrinter
import app.logging.Logger
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import okio.GzipSource
import java.io.EOFException
import java.io.IOException
import java.nio.charset.StandardCharsets
import app.math.MathUtils

class LoggingInterceptor(private val isDebug: Boolean, showResp: Boolean) :
    Interceptor {

    companion object {
        /**
         * Sends every message to LogUtil.debug and ignores the level argument.
         */
        private val LOGGER = object : Logger {
            override fun log(level: Int, tag: String?, msg: String?) {
                LogUtil.debug(tag, msg)
            }
        }
    }

    private val logging: LogBuilder =
        LogBuilder().loggable(isDebug)
            .setLevel(HttpLoggingInterceptor.Level.BASIC)
            .priority(4)
            .logger(LOGGER)
            .showResponse(showResp)

    @RequiresApi(19)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!isDebug) {
            return chain.proceed(request)
        }

        LogPrinter.printRequest(logging, request)
        try {
            val response = chain.proceed(request)
            val responseBody: ResponseBody = response.body!!
            val headers = response.headers
            val contentLength = responseBody.contentLength()

            val urlString = request.url.toString()
            val statusCode = response.code

            val sb = StringBuilder()
            sb.append(urlString)
            sb.append('\n')

            sb.append("StatusCode: ")
            sb.append(statusCode)

            val responseMessage = sb.toString()

            val source = responseBody.source()
            // Pulls the whole body into the source's buffer. Logging reads only clones of it, so
            // the returned response still holds its full body.
            source.request(Long.MAX_VALUE)
            var buffer = source.buffer

            // Inflates from a clone so the buffered bytes stay gzipped for the caller; buffer then
            // points at the inflated copy, which is used only for logging.
            if ("gzip".equals(headers["Content-Encoding"], ignoreCase = true)) {
                GzipSource(buffer.clone()).use { gzippedResponseBody ->
                    buffer = Buffer()
                    buffer.writeAll(gzippedResponseBody)
                }
            }

            val contentType = responseBody.contentType()
            val charset =
                contentType?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8

            if (!isPlainText(buffer)) {
                LogPrinter.printResponse(
                    logging,
                    responseMessage,
                    "<-- END HTTP (binary ${buffer.size}-byte body omitted)"
                )
                return response
            }
            // A contentLength of -1 means unknown, which is not 0, so such bodies still print
            // their buffered text; only a declared length of 0 logs just the end marker.
            if (contentLength != 0L) {
                LogPrinter.printResponse(logging, responseMessage, buffer.clone().readString(charset))
            } else {
                val length = if (contentLength != -1L) "$contentLength-byte" else "unknown-length"
                LogPrinter.printResponse(logging, responseMessage, "<-- END HTTP (contentLength: $length)")
            }
            return response
        } catch (e: IOException) {
            val urlString = request.url.toString()
            LogPrinter.printResponse(logging, urlString, e.toString())
            throw e
        }
    }

    /**
     * Treats the body as text unless one of its first 16 code points, read from a copied prefix of
     * up to 64 bytes, is a control character other than whitespace. For example, a NUL marks the
     * body as binary, while tabs and newlines pass. An empty buffer counts as text.
     */
    private fun isPlainText(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            buffer.copyTo(
                prefix,
                0,
                MathUtils.minLong(buffer.size, 64)
            )
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            return false // Truncated UTF-8 sequence.
        }
    }
}
