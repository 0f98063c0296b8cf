/*
 * Serializable picture address handed to the photo viewer; its cache key is the address itself
 * unless a subclass overrides it.
 */
package com.obmenia.waiverforever.recentlysigned;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class ImageUrl implements Serializable {

    public final String url;
    public ImageUrl(String url) {
        this.url = url;
    }

    @NonNull
    public String getCacheKey() {
        return url;
    }
}
