/*
 * Makes an activity's status bar translucent by setting FLAG_TRANSLUCENT_STATUS on its window.
 */
package com.obmenia.waiverforever.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public final class StatusBarUtils {
    public static void setTranslucentStatus(@NonNull Activity activity) {
        int flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        Window window = activity.getWindow();
        // Passing the flag as both value and mask changes only that bit and leaves the other
        // window flags as they were.
        window.setFlags(flags, flags);
    }
}
