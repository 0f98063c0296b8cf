/*
 * Frame layout that reports changes made through setVisibility to one listener. It skips calls
 * that set the value the view already had.
 */
package com.obmenia.waiverforever.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLayoutEx extends FrameLayout {

    private VisibilityListener visibilityListener;

    public FrameLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        // Read before super changes the value, so VISIBLE to GONE notifies the listener but GONE
        // to GONE does not.
        int lastVisibility = getVisibility();
        super.setVisibility(visibility);
        if (visibilityListener == null) {
            return;
        }
        if (lastVisibility == visibility) {
            return;
        }
        visibilityListener.onVisibilityChanged(visibility);
    }

    public void setOnVisibilityChangedListener(VisibilityListener listener){
        visibilityListener = listener;
    }

    public interface VisibilityListener{
        void onVisibilityChanged(int visibility);
    }
}
