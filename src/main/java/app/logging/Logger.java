package app.logging;

/**
 * Where LogPrinter's lines go.
 */
public interface Logger {
    void log(int level, String tag, String msg);
}
