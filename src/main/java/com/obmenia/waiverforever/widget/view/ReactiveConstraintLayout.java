/*
 * Constraint layout that passes every incoming touch event to ReactiveTouchHelper before the
 * normal dispatch. Whatever the helper does, the event still goes on to super and its children.
 */
package com.obmenia.waiverforever.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import touch.ReactiveTouchHelper;

public class ReactiveConstraintLayout extends ConstraintLayout {
    public ReactiveConstraintLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Called first, so the helper also sees events that children later consume.
        ReactiveTouchHelper.INSTANCE.handleTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
