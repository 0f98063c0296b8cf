/*
 * Forwards throwables to one static listener set through setListener; reports are dropped while no
 * listener is set, and a null throwable is never passed on.
 */
package app.ui;

import androidx.annotation.Nullable;

public final class ErrorReporter {

    private static ThrowableListener listener;

    public static void setListener(@Nullable ThrowableListener throwableListener) {
        listener = throwableListener;
    }

    public static void reportError(@Nullable Throwable throwable) {
        if (throwable != null && listener != null) {
            listener.onError(throwable);
        }
    }

    public interface ThrowableListener {
        void onError(@Nullable Throwable throwable);
    }
}
