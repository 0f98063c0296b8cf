/*
 * Builds one process-wide OkHttpClient when the class loads, and a Retrofit WaiverApi on top of
 * it. The service is cached together with the locale it was built under. getService uses the given
 * context, or the application if none is given, and reads that context's locale. When the cache
 * does not match, it rebuilds the service through buildService, which reads the base URL from
 * BaseUrlProvider again.
 */
package app.network;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.obmenia.waiverforever.app.WaiverApp;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.api.PlatformParamInterceptor;
import app.api.service.WaiverApi;
import app.attrs.BaseUrlProvider;
import app.ui.AppContext;
import app.log.LogUtil;
import gsonconverter.GsonConverterFactory;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class ApiClient {

    /**
     * Built during class initialization, so WaiverApp.getInstance() must already return the
     * application when ApiClient is first used, because ApiReporterInterceptor calls
     * getApplicationContext on it.
     */
    public static final OkHttpClient client = buildClient();

    private static Pair<Locale, WaiverApi> cachedService;


    private static WaiverApi buildService(Context context) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrlProvider.getBaseUrl(context))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        return retrofit.create(WaiverApi.class);
    }

    private static OkHttpClient buildClient() {
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        // 60 * 1000 ms gives a 60 second connect timeout and a 60 second read timeout.
        b.connectTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        b.readTimeout(60 * 1000, TimeUnit.MILLISECONDS);

        // Application interceptors run in the order added, so each one sees the request as changed
        // by those above it, and the logging interceptor sees it last.
        b.addInterceptor(new AuthInterceptor());
        b.addInterceptor(new PlatformParamInterceptor());
        b.addInterceptor(new ApiReporterInterceptor(WaiverApp.getInstance()));
        b.addInterceptor(new LoggingInterceptor(LogUtil.isEnabled(), false));

        configureTls(b);
        return b.build();
    }

    private static void configureTls(OkHttpClient.Builder b) {
        // Certificates are checked by the platform's default trust manager
        b.hostnameVerifier(new TrustedHostnameVerifier());
    }

    public static WaiverApi getService(@Nullable Context context) {
        if (context == null)
            context = AppContext.getApplication();

        Locale locale = context.getResources().getConfiguration().locale;

        if (cachedService == null || cachedService.first != locale) {
            // Rebuild the service when the locale changes
            cachedService = new Pair<>(locale, buildService(context));
        }
        return cachedService.second;
    }
}
