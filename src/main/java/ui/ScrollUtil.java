package ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Rounded-rectangle backgrounds drawn in code: a fill with an optional border. Callers reach the
 * two shapes under several names.
 */
public final class ScrollUtil {

    /**
     * A border of strokeWidth px in strokeColor around fillColor (0 = transparent), corners of
     * radius px.
     */
    public static void setStrokeBackground(View view, int strokeColor, int fillColor, int strokeWidth, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    /**
     * A plain fill in color, corners of radius px.
     */
    public static void setSolidBackground(View view, int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    public static void setRoundedBackground(View view, int strokeColor, int fillColor, int strokeWidth, int radius) {
        setStrokeBackground(view, strokeColor, fillColor, strokeWidth, radius);
    }

    public static void applyStyle(View view, int strokeColor, int fillColor, int strokeWidth, int radius) {
        setStrokeBackground(view, strokeColor, fillColor, strokeWidth, radius);
    }

    public static void applyColor(View view, int color, int radius) {
        setSolidBackground(view, color, radius);
    }

    public static void scrollToCenter(View view, int color, int radius) {
        setSolidBackground(view, color, radius);
    }
}
