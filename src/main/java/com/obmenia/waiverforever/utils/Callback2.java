/*
 * Defines a two-path result callback, whose errors carry an optional code, message and throwable,
 * and a wrapper that re-dispatches both paths through ThreadUtils.runOnUiThread to a delegate.
 */
package com.obmenia.waiverforever.utils;

import androidx.annotation.Nullable;

import app.ui.ThreadUtils;

public interface Callback2<T> {
    void onError(@Nullable String code, @Nullable String errorMessage, @Nullable Throwable error);

    void onSuccess(T result);

    class MainThreadCallback<T> implements Callback2<T> {
        private final Callback2<T> delegate;

        /**
         * Each call on this wrapper posts a Runnable, so the delegate is invoked from the UI
         * thread runner rather than directly on the caller's thread.
         */
        public MainThreadCallback(Callback2<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onError(final @Nullable String code, final @Nullable String errorMessage, final @Nullable Throwable error) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    delegate.onError(code, errorMessage, error);
                }
            });
        }

        @Override
        public void onSuccess(final T result) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    delegate.onSuccess(result);
                }
            });
        }
    }

}
