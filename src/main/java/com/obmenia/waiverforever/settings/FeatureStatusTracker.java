/*
 * Sends, at most once per calendar day, an analytics event recording the current on/off state of
 * several app settings plus the kiosk text scale. trackFeatureStatus asks shouldTrack first, which
 * checks three things in turn: a ten-minute throttle held in the static lastTrackMillis, whether
 * the user is logged in, and whether the date saved in the "feature_status" preferences differs
 * from today. After sending, today's date is written back to those preferences, so later calls on
 * the same day are skipped. The throttle lives only in memory and starts at zero each process,
 * while the stored date survives restarts.
 */
package com.obmenia.waiverforever.settings;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.login.LoginManager;
import com.obmenia.waiverforever.utils.SharedPrefsUtils;
import com.obmenia.waiverforever.utils.SharedPrefUtils;

import app.report.EventTracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FeatureStatusTracker {

    /**
     * Value of SystemClock.elapsedRealtime() at the last send. Because it starts at 0 and that
     * clock counts from boot, no send happens in the first ten minutes after a device boot.
     */
    private static long lastTrackMillis;

    private static boolean shouldTrack(Context context) {
        if (SystemClock.elapsedRealtime() - lastTrackMillis < 10 * 60 * 1000L) {
            return false; // 10分钟只提交一次数据
        }
        if (!LoginManager.instance.isLoggedIn()) {
            return false;
        }
        // On first use nothing is stored, so this is null and never equals today's date, which
        // lets the first send go through.
        String lastUploadDate = SharedPrefsUtils.getPrefsNamed(context, "feature_status").getStringDefaultNull("track_date");
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        return !TextUtils.equals(lastUploadDate, currentDate);  // 当前时间不相同时，提交一次数据
    }

    public static void trackFeatureStatus(@NonNull Context context) {
        if (!shouldTrack(context)) {
            return;
        }
        // Set before building the event, so another call within ten minutes returns early even if
        // this one has not finished.
        lastTrackMillis = SystemClock.elapsedRealtime();
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        EventTracker tracker = new EventTracker("feature_status");
        tracker.put("settings_passcode", SharedPrefUtils.getBoolean(context, "settings_passcode", false));
        tracker.put("highlight_required_fields", SharedPrefUtils.getBoolean(context, "highlight_required_fields", false));
        tracker.put("multiple_waivers", SharedPrefUtils.getBoolean(context, "multiple_waivers", true));
        tracker.put("auto_upload", SharedPrefUtils.getBoolean(context, "auto_upload", true));
        tracker.put("splash_page", SharedPrefUtils.getBoolean(context, "splash_page", false));
        tracker.put("auto_show_splash_page", SharedPrefUtils.getBoolean(context, "auto_show_splash_page", false));
        tracker.put("auto_show_splash_page", SharedPrefUtils.getBoolean(context, "auto_show_splash_page", false));
        tracker.put("auto_show_splash_page", SharedPrefUtils.getBoolean(context, "auto_show_splash_page", false));
        tracker.put("sw_auto_launch_kiosk_mode", SharedPrefUtils.getBoolean(context, "sw_auto_launch_kiosk_mode", true));
        tracker.put("scan_id", SharedPrefUtils.getBoolean(context, "scan_id", true));
        tracker.put("scan_with_front_camera", SharedPrefUtils.getBoolean(context, "scan_with_front_camera", false));
        // The stored int is divided by 50 and formatted with one decimal: 50 gives "1.0", 75 gives
        // "1.5" and 25 gives "0.5".
        tracker.put("kiosk_text_weight", String.format(Locale.ENGLISH, "%.1f", SharedPrefUtils.getInt(context, "kiosk_text_weight", 50) / 50f));
        tracker.send();
        // Saving today's date here makes every later shouldTrack call on the same day return
        // false.
        SharedPrefsUtils.getPrefsNamed(context, "feature_status").putString("track_date", currentDate);
    }
}
