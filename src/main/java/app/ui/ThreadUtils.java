/*
 * Runs work on the main thread through one Handler bound to the main Looper, comparing thread ids
 * to tell whether the caller is already on it.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final long mainThreadId = mainHandler.getLooper().getThread().getId();

    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            // On the main thread the runnable runs at once, synchronously, instead of queuing
            // behind pending messages.
            runnable.run();
        } else {
            postToMainThread(runnable);
        }
    }

    public static boolean isMainThread() {
        return Thread.currentThread().getId() == mainThreadId;
    }

    public static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayInMillis) {
        mainHandler.postDelayed(runnable, delayInMillis);
    }
}
