package app.ui;

import android.app.Activity;

public class ScreenOrientationUtil {

    /**
     * orientation is one of ActivityInfo.SCREEN_ORIENTATION_*; UNSPECIFIED lets the system choose
     * again.
     */
    public static void setOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }
}
