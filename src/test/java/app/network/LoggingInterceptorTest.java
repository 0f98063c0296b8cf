/*
 * Runs one request through an OkHttp client whose second interceptor answers directly. It checks
 * what LoggingInterceptor writes under the "HttpLog" tag: exactly two entries, the request line
 * and the status, and nothing of the body.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import app.log.LogUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggingInterceptorTest {

    @Test
    public void debugBuildLogsRequestLineAndStatusButNotTheBody() throws IOException {
        // File logging is not configured, so entries reach the Android log that ShadowLog records.
        LogUtil.init(new LogUtil.LogConfigBuilder().setEnabled(true));
        // The answer comes from the next interceptor, so nothing goes out on the network.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new LoggingInterceptor(true, false))
                .addInterceptor(chain -> new Response.Builder()
                        .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create("{\"secret\":1}", MediaType.get("application/json")))
                        .build())
                .build();

        // Closing the response releases its body, which the logging interceptor did not read into
        // the log.
        client.newCall(new Request.Builder().url("http://127.0.0.1/api/test").build()).execute().close();

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HttpLog");
        // Exactly two entries, so the response body, which holds "secret", was never logged.
        assertEquals(2, logs.size());
        assertEquals("--> GET http://127.0.0.1/api/test", logs.get(0).msg);
        // The answer entry repeats the URL and puts the status code on a second line.
        assertEquals("<-- http://127.0.0.1/api/test\nStatusCode: 200", logs.get(1).msg);
    }
}
