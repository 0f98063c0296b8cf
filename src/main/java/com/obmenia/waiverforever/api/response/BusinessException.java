/*
 * Parses a failed server response into an ErrorInfo, and also passes the raw code and body to the
 * base exception. The two-argument constructor picks a format. With no code, it reads code, desc
 * and data from the JSON body. With a code, it keeps the body as data. If anything in that step
 * throws, it falls back to the raw strings. getReadableMsg turns a few known codes into display
 * text.
 */
package com.obmenia.waiverforever.api.response;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.waiverforever.R;

import json.JsonData;
import app.ui.AppContext;

public class BusinessException extends com.obmenia.utils.BusinessException {

    public final ErrorInfo errorInfo;

    /**
     * Runs when parsing fails. An empty code falls back to the raw body, so code and msg are then
     * equal: (null, "timeout") gives code "timeout".
     */
    private void initV0(String code, @Nullable String msg) {
        errorInfo.code = code;
        if (TextUtils.isEmpty(code)) {
            errorInfo.code = msg;
        }
        errorInfo.msg = msg;
    }

    private void initV1(JsonData jsonData) {
        errorInfo.code = jsonData.getString("code");
        errorInfo.msg = getReadableMsg(errorInfo.code, jsonData.getString("desc"));
        errorInfo.data = jsonData.getString("data");
    }

    private void initV2(String responseData) {
        errorInfo.data = responseData;
        errorInfo.msg = getReadableMsg(errorInfo.code, null);
    }

    /**
     * Empty or unknown codes return orDefault. initV2 passes null, so an unknown code leaves msg
     * null.
     */
    public static String getReadableMsg(@Nullable String errorCode, String orDefault) {
        if (TextUtils.isEmpty(errorCode)) {
            return orDefault;
        }
        switch (errorCode) {
            case "SEND_VERIFY_CODE_RATE_LIMIT":
                return "The verification code is sent too frequently, please try again later";
            case "VERIFY_CODE_INCORRECT":
                return "The verification code is wrong, please check it";
            case "INCORRECT_PASSWORD":
                return AppContext.getApplication().getResources().getString(R.string.toast_password_incorrect);
            case "DEVICE_LIMIT_REACHED":
                return AppContext.getApplication().getResources().getString(R.string.dialog_device_limit_reached_title);
        }
        return orDefault;
    }

    public BusinessException(@NonNull ErrorInfo errorInfo) {
        super(errorInfo.code, errorInfo.msg);
        this.errorInfo = errorInfo;
    }

    public BusinessException(@Nullable String errorCode, @Nullable String responseData) {
        // The base errorMsg gets the raw body, not the readable text stored in errorInfo.
        super(errorCode, responseData);
        errorInfo = new ErrorInfo();
        errorInfo.code = errorCode;
        // Expected body: {"code": "", "desc": "", "data": ""}
        try {
            JsonData jsonData = new JsonData(responseData);
            //v1
            if (TextUtils.isEmpty(errorInfo.code)) {
                initV1(jsonData);
            } else {//v2
                initV2(responseData);
            }
        } catch (Exception e) {
            //v0
            initV0(errorCode, responseData);
            e.printStackTrace();
        }
    }
}
