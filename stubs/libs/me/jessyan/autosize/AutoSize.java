// Stand-in for AndroidAutoSize (me.jessyan:autosize), which no registry here serves: adapts an
// activity's density so that its design size in dp fills the screen's width (or height).
package me.jessyan.autosize;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import me.jessyan.autosize.internal.CustomAdapt;

public final class AutoSize {
    private AutoSize() {
    }

    public static void autoConvertDensityOfCustomAdapt(Activity activity, CustomAdapt customAdapt) {
        DisplayMetrics system = activity.getApplication().getResources().getDisplayMetrics();
        boolean baseOnWidth = customAdapt.isBaseOnWidth();
        int screenPx = baseOnWidth ? system.widthPixels : system.heightPixels;
        float density = screenPx / customAdapt.getSizeInDp();
        float scaledDensity = density * (system.scaledDensity / system.density);
        int densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        for (DisplayMetrics metrics : new DisplayMetrics[]{activity.getResources().getDisplayMetrics(), system}) {
            metrics.density = density;
            metrics.scaledDensity = scaledDensity;
            metrics.densityDpi = densityDpi;
        }
        if (AutoSizeConfig.getInstance().isLog()) {
            Log.d("AutoSize", activity.getClass().getName() + " density " + density + " (" + customAdapt.getSizeInDp()
                    + (baseOnWidth ? " dp wide)" : " dp high)"));
        }
    }
}
