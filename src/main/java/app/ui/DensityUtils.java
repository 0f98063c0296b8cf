package app.ui;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtils {

    /**
     * Rounded to the nearest pixel, e.g. 10dp at 2.75x density gives 28.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Not rounded, e.g. 2dp at 3x density gives 6.0.
     */
    public static float dpToPx(Resources resources, int dp) {
        return dp * resources.getDisplayMetrics().density;
    }
}
