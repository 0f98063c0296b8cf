/*
 * Static front end to LogDispatcher: each call returns at once unless init turned logging on, and
 * otherwise forwards to the dispatcher. init rebuilds the appender list from a LogConfigBuilder. A
 * custom appender list is used as given. With no custom list it installs a console appender, plus
 * a file appender when a log directory is set.
 */
package app.log;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.appender.ConsoleAppender;
import app.log.appender.FileAppender;
import app.log.appender.LogAppender;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LogUtil {

    /**
     * Stays false until init runs with an enabled builder, so calls made before that are dropped.
     */
    private static boolean enabled;

    public static void debug(String tag, String message) {
        if (!enabled) {
            return;
        }
        LogDispatcher.debug(tag, message);
    }

    public static void debugFormat(String tag, String format, Object... args) {
        if (!enabled) {
            return;
        }
        LogDispatcher.debug(tag, format, args);
    }

    public static void error(String tag, String message) {
        if (!enabled) {
            return;
        }
        LogDispatcher.error(tag, message);
    }

    @Deprecated
    public static void errorWithCause(String tag, String message, Throwable throwable) {
        if (!enabled) {
            return;
        }
        LogDispatcher.errorWithCause(tag, message, throwable);
    }

    public static void errorFormat(String tag, String format, Object... args) {
        if (!enabled) {
            return;
        }
        // Formats here with Locale.ENGLISH and passes no args, so the dispatcher does not format
        // again. debugFormat and infoFormat leave formatting to the dispatcher's default-locale
        // String.format.
        String message = String.format(Locale.ENGLISH, format, args);
        LogDispatcher.error(tag, message);
    }

    public static void info(String tag, String message) {
        if (!enabled) {
            return;
        }
        LogDispatcher.info(tag, message);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        if (!enabled) {
            return;
        }
        LogDispatcher.info(tag, format, args);
    }

    public static void init(@NonNull LogConfigBuilder builder) {
        // Cleared first, so calling init again never duplicates appenders, and disabling leaves
        // none.
        LogDispatcher.clearAppenders();
        enabled = builder.enabled;
        // Written straight to the Android log whether or not logging is enabled.
        android.util.Log.d("LogUtil", "[init] " + enabled);
        if (!enabled) {
            return;
        }
        // A non-empty custom list replaces the defaults entirely, console appender included.
        if (builder.appenders.isEmpty()) {
            LogDispatcher.addAppender(new ConsoleAppender());
            if (!TextUtils.isEmpty(builder.logDir)) {
                // minLevel is passed as the builder holds it, Log.VERBOSE by default.
                LogDispatcher.addAppender(new FileAppender(builder.logDir, builder.maxFileSize, builder.maxFileCount, builder.minLevel));
            }
        } else {
            for (LogAppender appender : builder.appenders) {
                LogDispatcher.addAppender(appender);
            }
        }
    }

    public static void warn(String tag, String format, Object... args) {
        if (!enabled) {
            return;
        }
        LogDispatcher.warnWithCause(tag, null, format, args);
    }

    public static void debugLog(String message) {
        // Logs at error level under the tag "LogUtil", so it still depends on enabled.
        error("LogUtil", message);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static class LogConfigBuilder {

        private boolean enabled;

        private String logDir;

        private long maxFileSize;

        private int maxFileCount;

        private int minLevel = Log.VERBOSE;

        private final List<LogAppender> appenders = new ArrayList<>();

        public LogConfigBuilder setFile(@NonNull String logDir, long maxFileSize, int maxFileCount) {
            this.logDir = logDir;
            this.maxFileSize = maxFileSize;
            this.maxFileCount = maxFileCount;
            return this;
        }

        /**
         * Copies the given list; null leaves it empty, which brings back the default appenders at
         * init.
         */
        public LogConfigBuilder setAppenders(@Nullable List<LogAppender> appenders) {
            this.appenders.clear();
            if (appenders != null) {
                this.appenders.addAll(appenders);
            }
            return this;
        }

        public LogConfigBuilder setEnabled(boolean value) {
            enabled = value;
            return this;
        }
    }
}
