package com.obmenia.waiverforever.widget.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pulsing mark: a red dot with a ring that spreads out and fades, over and over, from the moment
 * the view is attached until stop is called.
 */
public class RadarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private boolean stopped = false;

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> invalidate());
    }

    /**
     * Ends the pulse for good and hides the mark.
     */
    public void stop() {
        stopped = true;
        animator.cancel();
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!stopped) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        float fraction = (Float) animator.getAnimatedValue();
        // The ring grows from the dot's edge to the view's edge while fading out.
        paint.setAlpha((int) (255 * (1 - fraction)));
        canvas.drawCircle(cx, cy, maxRadius / 3 + maxRadius * 2 / 3 * fraction, paint);
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, maxRadius / 3, paint);
    }
}
