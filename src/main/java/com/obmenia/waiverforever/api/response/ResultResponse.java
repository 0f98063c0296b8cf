/*
 * Reads a loosely shaped JSON reply into fixed fields. The "result" key gives success and the
 * "success" key gives data. Only on failure is errorMsg read, from "failed", falling back to
 * "message" when that is empty.
 */
package com.obmenia.waiverforever.api.response;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.json.JSONException;

import json.JsonData;

@Keep
//网络请求返回数据没有固定格式且不规范，这里解决该问题。
public class ResultResponse {
    public String data;
    public boolean success;
    public String code;
    public String errorMsg;
    public String action;

    public ResultResponse(JsonData jsonData) throws JSONException {
        success = jsonData.getBoolean("result");
        action = jsonData.getString("action");
        data = jsonData.getString("success");
        code = jsonData.getString("code");
        if (!success) {
            errorMsg = jsonData.getString("failed");
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = jsonData.getString("message");
            }
        }
    }

    public boolean isSuccess() {
        return success;
    }
}
