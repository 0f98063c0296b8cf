/*
 * Holds the application Context in a static field set by setApplication, and lets callers prefer
 * the top activity from ActivityStack when one exists.
 */
package app.ui;

import android.app.Application;
import android.content.Context;

import com.obmenia.waiverforever.utils.ActivityStack;

public class AppContext {

    private static Context application;

    public static Context getContextOrDefault() {

        Context context = ActivityStack.INSTANCE.getTopActivity();
        // Falls back to the stored application, which stays null until setApplication has run.
        return null != context ? context : application;
    }

    public static Context getApplication() {
        return application;
    }

    public static Context getAppContext() {
        return application;
    }

    public static void setApplication(Application application) {
        AppContext.application = application;
    }
}
