/*
 * Validates one template field by wrapping its config and value each in a one-element JSON array,
 * sending both with the current user's token to Mobile.validate, and parsing the first element of
 * the returned array as a Result.
 */
package com.obmenia.template.utils

import user.CurrentUser
import app.log.LogUtil
import app.ui.JsonParser
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import json.JsonArray
import json.JsonData
import mobile.Mobile
import kotlin.jvm.JvmStatic

object TemplateFieldValidateUtil {

    class Result : Serializable {
        var type: String? = null

        var message: String? = null

        /**
         * A null or empty message means valid, whatever the type is.
         */
        val isValidate: Boolean
            get() = message == null || message!!.isEmpty()

        @SerializedName("highlight_keys")
        private var _keys: List<String>? = null
        val keys: List<String>
            get() = _keys ?: emptyList()
    }

    @JvmStatic
    fun validate(fieldConfig: JsonData, fieldValue: JsonData): Result {
        val fieldConfigArray = JsonArray()
        fieldConfigArray.add(fieldConfig)

        val fieldValueArray = JsonArray()
        fieldValueArray.add(fieldValue)

        val res = Mobile.validate(fieldConfigArray.toString(), fieldValueArray.toString(), CurrentUser.instance.get().token())
        val jsonData = JsonArray(res)
        // An empty response array yields a default Result, whose null message makes it valid;
        // otherwise only the first element is read.
        val result = if (jsonData.length() <= 0) Result() else JsonParser.fromJson(jsonData[0].toString(), Result::class.java)!!
        if (!result.isValidate) {
            LogUtil.warn("TemplateFieldValidateUtil", "[validate] error, type: %s, msg: %s", result.type, result.message)
        }
        return result
    }
}
