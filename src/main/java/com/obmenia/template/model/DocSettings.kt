/*
 * Holds display settings for a document, read by Gson from snake_case keys, with a default for
 * each field. submitText uses a string resource when the raw value is null or empty. equals and
 * hashCode compare the three constructor values.
 */
package com.obmenia.template.model

import app.ui.AppContext
import com.obmenia.template.StringIds
import com.google.gson.annotations.SerializedName

class DocSettings(
    @SerializedName("auto_append_colon") val autoAppendColon: Boolean = true,
    @SerializedName("mandatory_representation") val mandatoryType: MandatoryType = MandatoryType.SHOW_OPTIONAL_ONLY,
    @SerializedName("submit_button_text") private val rawSubmitText: String? = null
) {
    enum class MandatoryType {
        ASTERISK_FOR_MANDATORY,
        SHOW_OPTIONAL_ONLY
    }

    /**
     * This is a getter, so the resource is looked up again on each read rather than cached.
     */
    val submitText: String
        get() = if (rawSubmitText.isNullOrEmpty()) {
            AppContext.getContextOrDefault().getString(StringIds.button_submit)
        } else {
            rawSubmitText
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DocSettings) return false

        if (autoAppendColon != other.autoAppendColon) return false
        if (mandatoryType != other.mandatoryType) return false
        if (rawSubmitText != other.rawSubmitText) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash starts at 1 for true and 0 for false. Each step multiplies by 31 and adds the
        // next field's hash, and a null rawSubmitText adds 0.
        var result = if (autoAppendColon) 1 else 0
        result = 31 * result + mandatoryType.hashCode()
        result = 31 * result + (rawSubmitText?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // This prints the raw submit text, not the resource fallback.
        return "DocSettings(appendColon=$autoAppendColon, mandatoryType=$mandatoryType, submitText=$rawSubmitText)"
    }
}
