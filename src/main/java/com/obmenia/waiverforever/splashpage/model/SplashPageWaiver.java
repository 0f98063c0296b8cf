/*
 * Gson-mapped waiver template reference; JSON key doc_key fills docKey, and title maps by name.
 */
package com.obmenia.waiverforever.splashpage.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SplashPageWaiver {
    @SerializedName("doc_key")
    public String docKey;

    public String title;
}
