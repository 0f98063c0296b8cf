/*
 * Holds a server error's code, description, raw data and an optional cause. Gson fills msg from
 * the JSON key "desc", and getErrorMsg picks the best text to show.
 */
package com.obmenia.waiverforever.api.response;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

@Keep
public class ErrorInfo {
    public String code;
    @SerializedName("desc")
    public String msg;
    public String data;
    @Nullable
    public Throwable throwable;

    /**
     * Leaves every field null.
     */
    public ErrorInfo() {
        this(null, null);
    }

    public ErrorInfo(@Nullable String code, @Nullable String msg) {
        this(code, msg, null);
    }

    public ErrorInfo(@Nullable String code, @Nullable String msg, @Nullable Throwable throwable) {
        this.code = code;
        this.msg = msg;
        this.throwable = throwable;
    }

    @Nullable
    public String getErrorMsg() {
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        } else if (throwable != null) {
            return throwable.getLocalizedMessage();
        }
        return null;
    }

    @Override
    public String toString() {
        return "ErrorInfo{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                ", throwable=" + throwable +
                '}';
    }
}
