/*
 * Lists the multi-factor login methods, each with its wire type string, display text and code
 * lifetime in seconds; the two authenticator kinds use 0.
 */
package com.obmenia.waiverforever.bean.login

import com.google.gson.annotations.SerializedName

enum class MfaType(val type: String, val desc: String, val durationInSecond: Long) {
    /**
     * Gson reads and writes this JSON value rather than the constant's name.
     */
    @SerializedName("email")
    EMAIL("email", "E-mail", 60),

    @SerializedName("sms")
    SMS("sms", "Text Message", 60),

    @SerializedName("OATH_authenticator")
    OATH("OATH_authenticator", "Authenticator App", 0),

    @SerializedName("google_authenticator")
    GOOGLE_AUTH("google_authenticator", "Authenticator App", 0);

    companion object {
        /** The method with this type string, or null for an unknown one. */
        fun fromType(type: String): MfaType? = values().firstOrNull { it.type == type }
    }
}
