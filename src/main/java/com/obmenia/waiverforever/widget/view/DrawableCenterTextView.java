/*
 * Text view that centres a left or top compound drawable together with its text. It does this by
 * shifting the canvas before the normal drawing runs.
 */
package com.obmenia.waiverforever.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class DrawableCenterTextView extends ReactiveTextView {

    private final Rect textBounds = new Rect();
    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable leftDrawable = drawables[0];
        if (leftDrawable != null) {
            // The body is text width plus padding plus icon width. In a 200 px wide view with a
            // 100 px body, the canvas moves 50 px to the right.
            float bodyWidth = getPaint().measureText(getText().toString())
                    + getCompoundDrawablePadding()
                    + leftDrawable.getIntrinsicWidth();
            canvas.translate((getWidth() - bodyWidth) / 2, 0);
        } else {
            // A top drawable is considered only when there is no left one.
            Drawable topDrawable = drawables[1];
            if (topDrawable != null) {
                getPaint().getTextBounds(getText().toString(), 0, getText().toString().length(), textBounds);
                // getTextBounds gives the ink bounds of the current text, which are shorter than
                // the line height.
                float bodyHeight = (float) textBounds.height()
                        + getCompoundDrawablePadding()
                        + topDrawable.getIntrinsicHeight();

                canvas.translate(0, (getHeight() - bodyHeight) / 2);
            }
        }

        super.onDraw(canvas);
    }
}
