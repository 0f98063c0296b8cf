/*
 * Dims the whole view except one rectangle, draws a dashed drawable around that rectangle, and
 * lets touches that start inside it reach the views beneath. setHighlightRect stores the rectangle
 * and rebuilds the path. onSizeChanged rebuilds it again because the path uses the current width
 * and height. With no rectangle, nothing is drawn and no touch is taken. The constructor publishes
 * the newest instance in a static field.
 */
package com.obmenia.waiverforever.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.obmenia.waiverforever.R;

public class HighlightView extends View {

    private Path path = new Path();
    private Paint paint;
    private Drawable dashDrawable;
    private Rect highlightRect;

    public static HighlightView instance;

    public HighlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
        paint = new Paint();
        // Semi-transparent black (alpha 0x99 of 0xFF) used to fill everything outside the
        // highlight.
        paint.setColor(0x99000000);
        paint.setStyle(Paint.Style.FILL);



        dashDrawable = getResources().getDrawable(R.drawable.dash_stroke);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing; just to avoid click the page under the guide view
            }
        });
    }

    /**
     * Traces the rectangle clockwise, then the view bounds counter-clockwise on screen, joined at
     * x = 0. Under the path's default winding fill, the rectangle's interior sums to zero and
     * stays unpainted.
     */
    private void updatePath(Rect rect) {
        // A null rect keeps the old path, but onDraw skips drawing because highlightRect is also
        // null.
        if (rect == null) {
            invalidate();
            return;
        }
        dashDrawable.setBounds(rect);
        path.reset();
        path.moveTo(rect.left, rect.top);
        path.lineTo(rect.right, rect.top);
        path.lineTo(rect.right, rect.bottom);
        path.lineTo(rect.left, rect.bottom);
        path.lineTo(rect.left, rect.top);
        path.lineTo(0, rect.top);
        path.lineTo(0, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), 0);
        path.lineTo(0, 0);
        path.lineTo(0, rect.top);
        path.close();

        invalidate();
    }

    public void setHighlightRect(@Nullable Rect rect) {
        highlightRect = rect;
        updatePath(rect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (highlightRect == null) {
            return;
        }
        canvas.drawPath(path, paint);
        dashDrawable.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (highlightRect != null) {
            updatePath(highlightRect);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (highlightRect == null) {
            return false;
        }
        // Returning false on the down event inside the hole means this view gets no more events
        // for that gesture, so the whole gesture goes to views behind it. The strict comparisons
        // make a touch exactly on an edge count as outside.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (event.getX() > highlightRect.left
                    && event.getX() < highlightRect.right
                    && event.getY() > highlightRect.top
                    && event.getY() < highlightRect.bottom) {
                return false;
            } else {
                // The no-op click listener makes the view clickable, so super consumes touches
                // outside the hole and blocks the page beneath.
                return super.onTouchEvent(event);
            }
        } else {
            return super.onTouchEvent(event);
        }
    }
}
