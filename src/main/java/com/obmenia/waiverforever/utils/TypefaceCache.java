/*
 * Caches Typefaces loaded from app assets by file name for the life of the process.
 */
package com.obmenia.waiverforever.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TypefaceCache {
    private static final Map<String, Typeface> cache = new ConcurrentHashMap<>();

    public static Typeface loadTypeface(String fontName, Context context) {
        Map<String, Typeface> _cache = cache;
        Typeface retval = _cache.get(fontName);
        if (retval == null) {
            try {
                // A failed load returns null without caching, so the next call retries; a null
                // fontName throws from ConcurrentHashMap.get instead.
                retval = Typeface.createFromAsset(context.getAssets(), fontName);
                _cache.put(fontName, retval);
            } catch (Exception e) {
                return null;
            }
        }

        return retval;
    }
}
