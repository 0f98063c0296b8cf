/*
 * Reads the waiver_id field of an upload reply into docKey.
 */
package com.obmenia.waiverforever.bean.uploaddoc;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class UploadDocResponse {
    @SerializedName("waiver_id")
    public String docKey;
}
