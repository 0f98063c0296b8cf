/*
 * Returns a throwable's printed stack trace, causes included, as a String.
 */
package app.ui;

import androidx.annotation.NonNull;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtils {

    /**
     * 异常的堆栈信息
     */
    @NonNull
    public static String getStackTraceString(@NonNull Throwable e) {
        StringWriter stringWriter = new StringWriter(256);
        PrintWriter writer = new PrintWriter(stringWriter, false);
        e.printStackTrace(writer);
        // Autoflush is off, so this flush makes sure all text has reached the StringWriter.
        writer.flush();

        return stringWriter.toString();
    }
}
