/*
 * Static helpers that read and write keys in the app's default SharedPreferences. Every setter
 * writes with apply(), so the value is visible to getters at once and reaches disk in the
 * background. Getters return the given default when a key is absent.
 */
package com.obmenia.waiverforever.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.log.LogUtil;

public class SharedPrefUtils {
    public static void setBooleanWithSource(Context context, String key, boolean value, @Nullable String source) {
        // Logging happens only when a source is given. setBoolean passes null, so plain writes are
        // not logged.
        if (!TextUtils.isEmpty(source)) {
            LogUtil.infoFormat("SharedPreferenceUtils", "set %s -> %s, from: %s", key, value, source);
        }
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    private static SharedPreferences getPrefs(Context context) {
        // Each call looks up the default preferences for the given context, so every method here
        // works on that one shared file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        setBooleanWithSource(context, key, value, null);
    }

    public static void setString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }
}
