/*
 * Maps upload error code strings to the message shown to the user, where each entry's code string
 * matches its constant name. getErrorMsg looks a code up and returns its message, or null when
 * nothing matches.
 */
package com.obmenia.waiverforever.waivermanager.upload

enum class ErrorCode(val code: String, val msg: String) {

    /**
     * This message embeds an HTML anchor, so it only shows as a tappable link where the text is
     * rendered as HTML.
     */
    WAIVER_SHEET_LIMIT("WAIVER_SHEET_LIMIT",
        "Plan limit reached. Please consider switching your plan or purchasing pre-paid packs. <a href=\"wfapp://sheet_limit_reached/tip\">Tap to learn more</a>."
    ),
    INVALID_TEMPLATE("INVALID_TEMPLATE",
        "The template is invalid. Please ensure the template is active and you have access to the template."
        ),
    INVALID_TRACKING_ID("INVALID_TRACKING_ID", "Upload failed: INVALID_TRACKING_ID"),
    INVALID_VERIFIED_SIGNER("INVALID_VERIFIED_SIGNER", "Upload failed: INVALID_VERIFIED_SIGNER"),
    INVALID_WAIVER_CONTENT("INVALID_WAIVER_CONTENT", "Upload failed: INVALID_WAIVER_CONTENT"),
    INVALID_GROUP("INVALID_GROUP",
        "The request group is invalid. Please ensure the request group exists and is in collecting status."
        ),
    INVALID_DEVICE("INVALID_DEVICE",
        "The current device has no access to this template. Please make sure the device is paried to the right account. Contact support for help."
    ),
    INVALID_INTERGRATION("INVALID_INTERGRATION", "Upload failed: INVALID_INTERGRATION"),
    SOCKET_TIMEOUT("SOCKET_TIMEOUT",
        "The network request timed out. Please check the network and try again."),
    UNKNOWN("UNKNOWN", "Upload failed: UNKNOWN"),

    /**
     * Unlike the others, this message is just the raw code.
     */
    CHECKIN_REACH_LIMIT("CHECKIN_REACH_LIMIT", "CHECKIN_REACH_LIMIT"),

    WAIVER_PICTURE_NOT_EXIST("WAIVER_PICTURE_NOT_EXIST", "Upload failed: WAIVER_PICTURE_NOT_EXIST");

    companion object {
        @JvmStatic
        fun getErrorMsg(code: String?): String? {
            // Linear scan over all constants; the first entry with equal code wins, and a null or
            // unrecognised code falls through to null.
            for (value in values()) {
                if (value.code == code) {
                    return value.msg
                }
            }
            return null
        }
    }
}
