// Stand-in for AndroidAutoSize (me.jessyan:autosize), which no registry here serves: adapts an
// activity's density so that its design size in dp fills the screen's width (or height).
package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import me.jessyan.autosize.internal.CustomAdapt;

public final class AutoSize {
    private AutoSize() {
    }

    public static void autoConvertDensityOfCustomAdapt(Activity activity, CustomAdapt customAdapt) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        boolean baseOnWidth = customAdapt.isBaseOnWidth();
        int screenPx = baseOnWidth ? system.widthPixels : system.heightPixels;
        float density = screenPx / customAdapt.getSizeInDp();
        // Only this activity's resources: the other screens keep the system density.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.density = density;
        metrics.scaledDensity = density * (system.scaledDensity / system.density);
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        if (AutoSizeConfig.getInstance().isLog()) {
            Log.d("AutoSize", activity.getClass().getName() + " density " + density + " (" + customAdapt.getSizeInDp()
                    + (baseOnWidth ? " dp wide)" : " dp high)"));
        }
    }
}
