/*
 * Defines an unchecked exception that carries an optional error code and message. Its second
 * constructor looks up the message from a string resource through the application context.
 */
package com.obmenia.utils;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.ui.AppContext;

public class BusinessException extends RuntimeException {
    @Nullable
    public final String errorCode;
    @Nullable
    public final String errorMsg;

    public BusinessException(@Nullable String errorCode, @Nullable String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public BusinessException(@Nullable String errorCode, @StringRes int errorResId) {
        this(errorCode, AppContext.getContextOrDefault().getString(errorResId));
    }

    @Override
    public String getLocalizedMessage() {
        // Either field may be null, and a null field prints as "null" in this text.
        return "BusinessException errorCode: " + errorCode + ", errorMsg: " + errorMsg;
    }
}
