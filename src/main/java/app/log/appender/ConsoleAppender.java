/*
 * Hands each message to Android's logcat with its priority and tag unchanged.
 */
package app.log.appender;

import android.util.Log;

/**
 * Writes to logcat.
 */
public class ConsoleAppender extends LogAppender {

    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
