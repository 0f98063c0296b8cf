/*
 * Implements Callback2 with empty success and error handlers, for callers that must pass a
 * callback but ignore every outcome.
 */
package com.obmenia.waiverforever.utils;

import androidx.annotation.Nullable;

public class NoOpCallback<T> implements Callback2<T> {
    @Override
    public void onSuccess(T data) {}

    @Override
    public void onError(@Nullable String errorCode, @Nullable String errorMsg, @Nullable Throwable throwable) {}
}
