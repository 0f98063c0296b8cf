/*
 * Watches every HTTP call through the shared client and reports its outcome without changing the
 * request or response. intercept forwards the call, then passes the URL, the status and a copy of
 * the body to report. If the call throws, it reports status -1 with the exception and rethrows.
 * report drops the event when the device is offline. Otherwise it sorts the result into success or
 * a short failure reason, logs failures and hands the outcome to ApiPathNormalizer.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

import app.log.LogUtil;
import app.report.ApiPathNormalizer;
import com.obmenia.waiverforever.utils.NetworkUtil;
import json.JsonData;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

public class ApiReporterInterceptor implements Interceptor {

    private final Context appContext;
    private static final Charset utf8 = Charset.forName("UTF-8");

    public ApiReporterInterceptor(Context appContext) {
        // Keeps the application context rather than the caller's, because this interceptor lives
        // as long as the shared client.
        this.appContext = appContext.getApplicationContext();
    }

    @NonNull
    private String requestUrl(@NonNull Request request) {
        try {
            // If converting to java.net.URL throws, the method returns "unknown", so report always
            // gets a non-null URL.
            return request.url().url().toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "unknown";
        }
    }

    @Nullable
    private String readBody(Response response) {
        if (response.body() == null)
            return null;

        //            ReadBody
        try {
            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            // Buffer the entire body.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.getBuffer();

            Charset charset = utf8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(utf8);
            }

            // Reading from a clone leaves the buffered bytes in the source for the caller. A
            // contentLength of -1 (unknown) still passes; only an explicit 0 is skipped.
            if (isPlainText(buffer) && responseBody.contentLength() != 0)
                return buffer.clone().readString(charset);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Buffer is plain text
     */
    public static boolean isPlainText(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            // Samples at most 64 bytes and 16 code points. A body starting with byte 0x00 returns
            // false, while a JSON body such as {"a":1} passes. An empty buffer returns true.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                // A multi-byte character cut off by the 64-byte limit makes readUtf8CodePoint
                // throw EOFException, and the method then returns false.
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }


    private void report(@NonNull String url,
                        int httpCode,
                        @Nullable String response,
                        @Nullable Exception exception) {

        //        network not available
        if (!NetworkUtil.isNetworkConnected(appContext))
            return;

        boolean success;
        String failedReason = null;

        // A 2xx response counts as a success only if its body parses as JSON and has a "result"
        // key. Otherwise the reason is the "failed" string, "empty_fail_msg", "empty_content" for
        // a blank body, or "parse_" plus the exception class name.
        if (isSuccessCode(httpCode)) {
//            ResponseBody
            if (TextUtils.isEmpty(response)) {
                success = false;
                failedReason = "empty_content";
            } else {
                try {
                    JsonData jsonData = new JsonData(response);

                    if (jsonData.has("result")) {
                        success = true;
                    } else {
                        success = false;
                        String internalErrorMsg = jsonData.optString("failed");
                        failedReason = TextUtils.isEmpty(internalErrorMsg) ? "empty_fail_msg" : internalErrorMsg;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                    failedReason = "parse_" + e.getClass().getSimpleName();
                }
            }

        } else {
//            NetworkIssue
            success = false;

            // -1 comes from intercept when proceed threw, giving a reason such as
            // "exception_SocketTimeoutException".
            if (httpCode < 0) {
                failedReason = (exception != null ? "exception_" + exception.getClass().getSimpleName() : "unknown_response");
            } else if (TextUtils.isEmpty(response)) {
                // A blank error body reports the bare status, for example "500".
                failedReason = String.valueOf(httpCode);
            } else {
                try {
                    String internalErrorMsg = new JsonData(response).optString("failed");
                    try {
                        // "failed" may itself hold JSON: {"failed":"{\"desc\":\"expired\"}"}
                        // yields "expired". If that inner parse fails, the raw "failed" string is
                        // kept.
                        internalErrorMsg = new JsonData(internalErrorMsg).getString("desc");
                    } catch (Exception ignore) {
                    }
                    failedReason = TextUtils.isEmpty(internalErrorMsg) ? "empty_fail_msg" : internalErrorMsg;
                } catch (Exception e) {
                    failedReason = String.valueOf(httpCode);
                }
            }
        }

        if (!success)
            LogUtil.error("ApiReporterInterceptor",
                          String.format(Locale.ENGLISH, "apiPath: %s\nhttpCode: %s\nerror: %s\nresponse: %s",
                                        url,
                                        httpCode,
                                        failedReason,
                                        response));

        // Successes reach this call with a null reason, and failures with the same reason that was
        // logged.
        new ApiPathNormalizer(url)
                .onResult(success, failedReason);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String url = requestUrl(request);
        Response response;

        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            //            NetworkIssue
            report(url, -1, null, e);

            throw e;
        }

        //        ProcessResponse
        report(url, (response != null ? response.code() : -1),
               this.readBody(response), null);

        return response;
    }

    private boolean isSuccessCode(int httpCode) {
        return httpCode >= 200 && httpCode < 300;
    }
}
