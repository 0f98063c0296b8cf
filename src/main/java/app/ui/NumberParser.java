/*
 * Parses strings into numbers, returning the caller's default for null, empty or unparsable input
 * instead of throwing.
 */
package app.ui;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public final class NumberParser {

    public static double parseDouble(@Nullable String valueStr, long defaultValue) {
        if (TextUtils.isEmpty(valueStr)) {
            return defaultValue;
        }
        try {
            // Double.parseDouble accepts forms such as "1e3", giving 1000.0; the default arrives
            // as a long and is widened to double.
            return Double.parseDouble(valueStr);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int parseInt(@Nullable String valueStr, int defaultValue) {
        if (TextUtils.isEmpty(valueStr)) {
            return defaultValue;
        }
        try {
            // Integer.parseInt rejects values outside int range, so "3000000000" yields the
            // default.
            return Integer.parseInt(valueStr);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLong(@Nullable String valueStr, long defaultValue) {
        if (TextUtils.isEmpty(valueStr)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(valueStr);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
