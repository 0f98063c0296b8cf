/*
 * Carries the doc_key string returned for a document.
 */
package com.obmenia.waiverforever.bean.dockeyofdoc;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class DocKeyOfDocResponse {
    @SerializedName("doc_key")
    public String docKey;
}
