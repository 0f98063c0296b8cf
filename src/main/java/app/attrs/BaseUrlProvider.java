package app.attrs;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import okhttp3.HttpUrl;

/**
 * The backend's address: a setting that DebugActivity (and a test or the host's start) changes.
 * It is kept in the default preferences. Until one is saved, the app talks to the backend on this machine at the port DebugActivity names.
 */
public class BaseUrlProvider {
    private static final String KEY_BASE_URL = "base_url";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8801";

    private static String getSavedUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_BASE_URL, "");
    }

    /**
     * Without a trailing "/": callers append "/api/...". Retrofit takes such a root address as it is.
     */
    public static String getBaseUrl(Context context) {
        String url = getSavedUrl(context);
        return TextUtils.isEmpty(url) ? DEFAULT_BASE_URL : url;
    }

    /**
     * An empty url goes back to the default address.
     */
    public static void setBaseUrl(Context context, String url) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_BASE_URL, url).apply();
    }

    /**
     * True while no other address has been saved.
     */
    public static boolean isProduction(Context context) {
        return TextUtils.isEmpty(getSavedUrl(context));
    }

    /**
     * False when the saved address is not an http(s) URL, so nothing can be sent to it.
     */
    public static boolean isEnabled(Context context) {
        return HttpUrl.parse(getBaseUrl(context)) != null;
    }
}
