package com.obmenia.waiverforever.utils;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;

public final class MemoryUtil {

    /**
     * Getting the system Available memory
     *
     * @param container
     * @return free Mem
     */
    public static long getAvailableMemory(@NonNull final Context container) {
        ActivityManager manager = (ActivityManager) container.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (manager != null) {
            manager.getMemoryInfo(info);
        }

        // Available system RAM in bytes. It stays 0 if the ActivityManager is missing.
        return info.availMem;
    }

    /**
     * Calculates the used Memory: (Total - Free)
     *
     * @param container
     *
     * @return Used Mem
     */
    public static long getUsedMemory(@NonNull final Context container) {
        // Measures only this process's Java heap in use, in bytes, not system memory.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }


}
