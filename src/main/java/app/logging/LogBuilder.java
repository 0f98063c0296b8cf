package app.logging;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * LogPrinter's settings: whether anything is printed, how much of a request, the priority and
 * logger the lines go to, and whether response bodies are printed.
 */
public class LogBuilder {

    boolean loggable;

    HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BASIC;

    int priority;

    Logger logger;

    boolean showResponse;

    public LogBuilder loggable(boolean loggable) {
        this.loggable = loggable;
        return this;
    }

    public LogBuilder setLevel(HttpLoggingInterceptor.Level level) {
        this.level = level;
        return this;
    }

    public LogBuilder priority(int priority) {
        this.priority = priority;
        return this;
    }

    public LogBuilder logger(Logger logger) {
        this.logger = logger;
        return this;
    }

    public LogBuilder showResponse(boolean showResponse) {
        this.showResponse = showResponse;
        return this;
    }
}
