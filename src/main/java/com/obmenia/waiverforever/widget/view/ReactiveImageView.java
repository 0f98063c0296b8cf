/*
 * Image view that hands each touch event to ReactiveTouchHelper before the normal dispatch. What
 * the view returns is decided only by that normal dispatch.
 */
package com.obmenia.waiverforever.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import touch.ReactiveTouchHelper;

public class ReactiveImageView extends AppCompatImageView {
    public ReactiveImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before super, so the helper sees the whole gesture, including events that super
        // handles.
        ReactiveTouchHelper.INSTANCE.handleTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
