/*
 * Wraps SharedPreferences behind a PrefsEditor that reads values and writes them one key at a
 * time. A null or empty file name opens the default preferences; otherwise the named file opens in
 * the given mode. Each editor holds a single SharedPreferences.Editor created at construction.
 * Every put applies immediately, so later reads see the change without a separate commit step.
 */
package com.obmenia.waiverforever.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SharedPrefsUtils {
    @NonNull
    public static PrefsEditor getPrefs(@NonNull Context context) {
        return getPrefsNamed(context, null);
    }

    @NonNull
    public static PrefsEditor getPrefsNamed(@NonNull Context context, @Nullable String prefName) {
        // MODE_PRIVATE limits the named file to this app; the mode is ignored when the default
        // preferences are chosen.
        return openPrefs(context, prefName, Context.MODE_PRIVATE);
    }

    @NonNull
    public static PrefsEditor openPrefs(@NonNull Context context, @Nullable String prefName, int mode) {
        return new PrefsEditor(context, prefName, mode);
    }

    public static class PrefsEditor {
        private final SharedPreferences prefs;
        private final SharedPreferences.Editor editor;

        @NonNull
        public PrefsEditor putBoolean(@Nullable String key, boolean value) {
            editor.putBoolean(key, value);
            // apply updates the in-memory values at once and writes to disk asynchronously without
            // reporting errors.
            editor.apply();
            return this;
        }

        @NonNull
        public PrefsEditor putInt(@Nullable String key, int value) {
            editor.putInt(key, value);
            editor.apply();
            return this;
        }

        @NonNull
        public PrefsEditor putString(@Nullable String key, @Nullable String value) {
            editor.putString(key, value);
            editor.apply();
            return this;
        }

        @SuppressLint("CommitPrefEdits")
        private PrefsEditor(Context context, String prefName, int mode) {
            // Empty and null names are treated alike, and both select the default preferences
            // file.
            if (TextUtils.isEmpty(prefName)) {
                this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                this.prefs = context.getSharedPreferences(prefName, mode);
            }

            this.editor = this.prefs.edit();
        }

        /**
         * A missing key reads as false here and as null in getStringDefaultNull.
         */
        public boolean getBooleanDefaultFalse(@Nullable String key) {
            return getBoolean(key, false);
        }

        public boolean getBoolean(@Nullable String key, boolean defVal) {
            return prefs.getBoolean(key, defVal);
        }

        public int getInt(@Nullable String key, int defVal) {
            return prefs.getInt(key, defVal);
        }

        @Nullable
        public String getStringDefaultNull(@Nullable String key) {
            return getString(key, null);
        }

        @Nullable
        public String getString(@Nullable String key, @Nullable String defaultValue) {
            return prefs.getString(key, defaultValue);
        }
    }
}
