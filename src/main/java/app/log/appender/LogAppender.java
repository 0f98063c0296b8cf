package app.log.appender;

import android.util.Log;

/**
 * One destination for LogUtil's messages. append passes on only what isLoggable accepts.
 */
public abstract class LogAppender {

    public void append(int level, String tag, String message, Throwable throwable) {
        if (isLoggable(tag, level)) {
            log(level, tag, message, throwable);
        }
    }

    /**
     * A throwable's stack trace goes on the lines after the message.
     */
    protected void log(int priority, String tag, String message, Throwable throwable) {
        log(priority, tag, throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));
    }

    public abstract void log(int priority, String tag, String message);

    public boolean isLoggable(String tag, int priority) {
        return true;
    }
}
