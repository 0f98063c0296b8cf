package app.logging;

import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import okio.Buffer;

import java.io.IOException;

/**
 * Prints HTTP requests and responses through a LogBuilder's logger, one message each.
 */
public final class LogPrinter {

    private static final String TAG = "HttpLog";

    /**
     * NONE prints nothing and BASIC the request line; HEADERS adds the headers and BODY the body
     * as well.
     */
    public static void printRequest(LogBuilder builder, Request request) throws IOException {
        if (!builder.loggable || builder.level == HttpLoggingInterceptor.Level.NONE) {
            return;
        }
        StringBuilder sb = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        if (builder.level != HttpLoggingInterceptor.Level.BASIC) {
            sb.append('\n').append(request.headers());
        }
        if (builder.level == HttpLoggingInterceptor.Level.BODY && request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            sb.append('\n').append(buffer.readUtf8());
        }
        builder.logger.log(builder.priority, TAG, sb.toString());
    }

    /**
     * The header always, the body only when showResponse is set.
     */
    public static void printResponse(LogBuilder builder, String header, String body) {
        if (!builder.loggable) {
            return;
        }
        String message = builder.showResponse ? header + '\n' + body : header;
        builder.logger.log(builder.priority, TAG, "<-- " + message);
    }
}
