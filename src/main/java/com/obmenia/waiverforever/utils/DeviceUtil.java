package com.obmenia.waiverforever.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.ui.AppContext;

public class DeviceUtil {

    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        // Format is "MANUFACTURER MODEL(RELEASE)", with one space and no space before the bracket.
        return new StringBuilder(manufacturer).append(" ").append(model).append("(").append(version).append(")").toString();
    }

    public static String getBluetoothName() {
        String bluetoothName = null;
        try {
            ContentResolver resolver = AppContext.getApplication().getContentResolver();
            // Some devices deny or lack this setting, which is why there is a catch and a
            // fallback.
            bluetoothName = Settings.Secure.getString(resolver, "bluetooth_name");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the setting is missing or empty, the name becomes MANUFACTURER-MODEL instead.
        if (TextUtils.isEmpty(bluetoothName)) {
            bluetoothName = Build.MANUFACTURER + "-" + Build.MODEL;
        }

        return bluetoothName;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics counts the system bars too, so these are the full display size in pixels.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * get screen size(W x H)
     *
     * @param context Context
     * @return screen size, the array contains two element.
     * The first one is the width, and the second one is the height.
     */
    @NonNull
    public static int[] getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);

        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        return new int[]{widthPixels, heightPixels};
    }

    /**
     * get the smallest width of the screen measured in device-independent pixels (dp)
     *
     * @param context Context
     * @return the smallest width of the screen measured in device-independent pixels (dp)
     */
    public static int getSmallestWidthDp(Context context) {
        int[] wh = getScreenSize(context);
        DisplayMetrics metrics = getDisplayMetrics(context);
        // Uses the shorter side, so the result stays the same when the device rotates. Example:
        // 1200x1920 px at density 2.0 gives 600 dp.
        int widthDp = (int) (Math.min(wh[0], wh[1]) / metrics.density);

        return widthDp;
    }

    public static int getSmallestScreenSizePx(Context context) {
        int[] wh = getScreenSize(context);
        return Math.min(wh[0], wh[1]);
    }

    /**
     * Judge weather the app is running on a tablet device.
     * Supposed that tablet's size is above 7 inches.
     *
     * @param context Context
     * @return true, the current device is a tablet device, otherwise not.
     */
    public static boolean isTablet(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);

        // Physical diagonal in inches, from the pixel counts and the dpi on each axis. Example:
        // 1200x1920 at 240 dpi on both axes is 5 x 8 in, a diagonal of about 9.43, so the device
        // counts as a tablet.
        double inches = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2) +
                Math.pow(metrics.heightPixels / metrics.ydpi, 2));

        return inches >= 7;
    }

    public static String getAndroidId(@NonNull Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceType(Context context) {
        return isTablet(context) ? "tablet" : "phone";
    }

    public static String getOrientationName(Context context) {
        // Any orientation value other than landscape or portrait maps to "UNKNOWN".
        switch (getOrientation(context)) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return "LANDSCAPE";
            case Configuration.ORIENTATION_PORTRAIT:
                return "PORTRAIT";
            default:
                return "UNKNOWN";
        }
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isAmazonDevice() {
        // The manufacturer string must match exactly, including case.
        return Build.MANUFACTURER.equals("Amazon");
    }

    public static boolean isLargeScreen(Context context) {
        int smallestWidthDp = DeviceUtil.getSmallestWidthDp(context);
        // The shorter side must be strictly more than 720 dp.
        return smallestWidthDp > 720;
    }
}
