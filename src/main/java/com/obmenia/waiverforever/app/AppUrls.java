/*
 * Builds console page URLs from the production or QA base string, which BaseUrlProvider chooses,
 * and gives the path of a cached picture file in internal storage.
 */
package com.obmenia.waiverforever.app;

import android.content.Context;

import com.obmenia.waiverforever.R;

import java.io.File;

import app.attrs.BaseUrlProvider;

public class AppUrls {
    /**
     * Evaluated when the class first loads, so AppContext must already hold the application, which
     * WaiverApp.onCreate sets.
     */
    public static final String pictureCachePath = new File(app.ui.AppContext.getApplication().getFilesDir(), "picture_cache.jpeg").getAbsolutePath();

    public static String getConsoleUrl(Context ctx) {
        if (BaseUrlProvider.isProduction(ctx)) {
            return ctx.getString(R.string.console_url_pro);
        }
        return ctx.getString(R.string.console_url_qa);
    }

    public static String getDeviceLimitUrl(Context context) {
        String consoleUrl = AppUrls.getConsoleUrl(context);
        return consoleUrl + "/page/appLimitReached/device_limit";
    }

    public static String getSheetLimitUrl(Context context) {
        String consoleUrl = AppUrls.getConsoleUrl(context);
        return consoleUrl + "/page/appLimitReached/sheet_limit";
    }
}
