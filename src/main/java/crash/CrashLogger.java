package crash;

import android.content.Context;
import android.util.Log;

import app.log.LogUtil;

/**
 * Reports errors through LogUtil's appenders, each report naming the signed-in user.
 */
public final class CrashLogger {

    private static final String TAG = "CrashLogger";

    private static boolean debug;

    private static String userName;

    /**
     * From here on, uncaught exceptions are reported before the handler set earlier gets them. With
     * debug set, reports are also printed to logcat whatever the appenders let through.
     */
    public static void init(Context context, boolean debug) {
        CrashLogger.debug = debug;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                report(throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static void report(Throwable throwable) {
        String message = "[report] user: " + userName;
        LogUtil.errorWithCause(TAG, message, throwable);
        if (debug) {
            Log.e(TAG, message, throwable);
        }
    }

    public static void log(Throwable throwable) {
        report(throwable);
    }

    public static void log(String message) {
        LogUtil.info(TAG, message);
    }

    public static void setUserName(Context context, String name) {
        userName = name;
    }
}
