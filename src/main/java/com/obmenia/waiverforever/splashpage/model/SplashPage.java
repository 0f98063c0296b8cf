/*
 * Gson-mapped splash page entry with id, title and a url read from s3_uri.
 */
package com.obmenia.waiverforever.splashpage.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SplashPage {
    public String id;

    public String title;

    @SerializedName("s3_uri")
    public String url;

}
