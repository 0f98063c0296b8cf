/*
 * Reports the distribution channel from the device maker and whether a package is installed.
 */
package com.obmenia.waiverforever.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

public class PackageUtil {

    public static String getChannel() {
        // Only an exact, case-sensitive "Amazon" manufacturer selects amazon; every other device
        // reports google_play.
        if (DeviceUtil.isAmazonDevice()) {
            return "amazon";
        }

        return "google_play";
    }

    public static boolean isPackageInstalled(@NonNull Context context, @NonNull String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        // A missing package throws NameNotFoundException, which ends up here as false.
        return false;
    }

}
