/*
 * A Paint that clamps any alpha to 0–255 and ignores requested text locales, with constructors
 * that can also set a Porter-Duff transfer mode.
 */
package app.graphics;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import app.math.MathUtils;

public class AlphaClampPaint extends Paint {
    @Override
    public void setAlpha(int alpha) {
        // Below API 30 the clamped alpha replaces the top byte of the current color, keeping RGB:
        // alpha 300 on color 0x80FF0000 clamps to 255 and gives 0xFFFF0000.
        if (Build.VERSION.SDK_INT < 30) {
            // Older platforms: write the clamped alpha straight into the color.
            int color = getColor();
            int clampedAlpha = MathUtils.clamp(alpha, 0, 255);
            setColor((color & 0x00ffffff) | (clampedAlpha << 24));
        } else {
            super.setAlpha(MathUtils.clamp(alpha, 0, 255));
        }
    }

    /**
     * The mode is wrapped in a new PorterDuffXfermode for this paint.
     */
    public AlphaClampPaint(PorterDuff.Mode mode) {
        super();
        setXfermode(new PorterDuffXfermode(mode));
    }

    public AlphaClampPaint(int color, PorterDuff.Mode mode) {
        super(color);
        setXfermode(new PorterDuffXfermode(mode));
    }


    public AlphaClampPaint() {
    }

    public AlphaClampPaint(int color) {
        super(color);
    }

    // Text locales are ignored.
    @Override
    public void setTextLocales(@NonNull LocaleList locales) {
    }

}
