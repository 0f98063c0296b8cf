/*
 * Keeps a static list of log appenders and sends each log call to all of them in the order they
 * were added. Every entry point formats the message, then passes level, tag, message and throwable
 * to each appender. An empty list makes every call do nothing, including skipping formatting.
 */
package app.log;

import android.util.Log;

import androidx.annotation.NonNull;

import app.log.appender.LogAppender;

import java.util.ArrayList;
import java.util.List;

public final class LogDispatcher {

    private static final List<LogAppender> appenders = new ArrayList<>();

    public static void dispatch(int level, String tag, Throwable throwable, String format, Object... args) {
        for (LogAppender appender : appenders) {
            // Formatting happens inside the loop, once per appender.
            String message = formatMessage(format, args);
            appender.append(level, tag, message, throwable);
        }
    }

    public static void addAppender(@NonNull LogAppender appender) {
        appenders.add(appender);
    }

    public static void clearAppenders() {
        appenders.clear();
    }

    private static String formatMessage(String format, Object... args) {
        // With no args the text is returned untouched, so a literal such as "100%" is never run
        // through String.format.
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        return String.format(format, args);
    }

    public static void debug(String tag, String format, Object... args) {
        LogDispatcher.dispatch(Log.DEBUG, tag, null, format, args);
    }

    public static void errorWithCause(String tag, String message, Throwable throwable) {
        // The message is passed with no args, so it is never treated as a format string.
        LogDispatcher.dispatch(Log.ERROR, tag, throwable, message);
    }

    public static void error(String tag, String format, Object... args) {
        LogDispatcher.dispatch(Log.ERROR, tag, null, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        LogDispatcher.dispatch(Log.INFO, tag, null, format, args);
    }

    public static void warnWithCause(String tag, Throwable throwable, String format, Object... args) {
        LogDispatcher.dispatch(Log.WARN, tag, throwable, format, args);
    }
}
