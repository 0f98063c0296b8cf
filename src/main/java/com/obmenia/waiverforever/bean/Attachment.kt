/*
 * Holds one attachment, either a note or a picture, as mapped from JSON by Gson, where three
 * fields take differently named JSON keys. Attachments sort by timestamp, earliest first, and a
 * picture's address is built by joining a host prefix and a path.
 */
package com.obmenia.waiverforever.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Attachment : Serializable, Comparable<Attachment> {
    companion object {
        const val TYPE_NOTE = "note"
        const val TYPE_PICTURE = "picture"
        const val SIGN_FROM_CONSOLE = "console"
        const val SIGN_FROM_SIGNER = "signer"
    }

    var id: String? = null
    var type: String? = null
    var content: String? = null
    var title: String? = null
    var timestamp: Long = 0L

    @SerializedName("display_name")
    var signFrom: String? = null

    @SerializedName("s3_file_prefix")
    var fileUrlHost: String? = null

    @SerializedName("s3_file_uri")
    var fileUrlPath: String? = null

    /**
     * Defaults to true, so any instance built without setting it counts as synced.
     */
    var synced: Boolean = true
    fun getPictureUrl(): String {
        // Plain concatenation: a null part appears as the text "null" in the URL.
        return fileUrlHost + fileUrlPath
    }

    fun isPicture(): Boolean {
        // A null type gives false.
        return TYPE_PICTURE.equals(type)
    }

    override fun compareTo(other: Attachment): Int {
        return timestamp.compareTo(other.timestamp)
    }

    class AttachmentsResponse : Serializable {
        var attachments: List<Attachment>? = null
    }
}
