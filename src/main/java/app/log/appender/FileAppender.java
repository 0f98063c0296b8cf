package app.log.appender;

import app.log.LogFileWriter;

import java.io.File;

/**
 * Writes to text files in dir through LogFileWriter: a new file once maxFileSize would be passed,
 * and at most maxFileCount files kept. Messages below minLevel are dropped.
 */
public class FileAppender extends LogAppender {

    private final LogFileWriter writer;

    private final int minLevel;

    public FileAppender(String dir, long maxFileSize, int maxFileCount, int minLevel) {
        File logDir = new File(dir);
        logDir.mkdirs();
        writer = new LogFileWriter(logDir, maxFileSize, maxFileCount);
        this.minLevel = minLevel;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable throwable) {
        writer.enqueue(priority, tag, message, throwable);
    }

    @Override
    public void log(int priority, String tag, String message) {
        writer.log(priority, tag, message);
    }

    @Override
    public boolean isLoggable(String tag, int priority) {
        return priority >= minLevel;
    }
}
