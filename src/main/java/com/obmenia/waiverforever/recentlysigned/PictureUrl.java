/*
 * Remote picture address whose cache key drops the Expires and Signature parameters, so re-signed
 * links to one picture share a key.
 */
package com.obmenia.waiverforever.recentlysigned;

import androidx.annotation.NonNull;

import app.ui.UrlParams;

public class PictureUrl extends ImageUrl {
    public PictureUrl(String url) {
        super(url);
    }

    @NonNull
    @Override
    public String getCacheKey() {
        return UrlParams.removeParams(url, "Expires", "Signature");
    }
}
