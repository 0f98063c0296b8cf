/*
 * Frame layout that adds a small red dot near its right edge, centred vertically, after inflation.
 * It shifts the first child left to make room for the dot, and it starts with the dot hidden.
 */
package com.obmenia.waiverforever.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obmenia.waiverforever.R;

public class BadgeView extends FrameLayout {

    private ImageView dotView;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int size = getResources().getDimensionPixelSize(R.dimen.red_dot_size);

        View firstChildView = getChildAt(0);
        // The layout must supply at least one child. Its right margin grows by three dot sizes, so
        // with a 6 px dot it gains 18 px.
        FrameLayout.LayoutParams firstParams = (FrameLayout.LayoutParams) firstChildView.getLayoutParams();
        firstParams.rightMargin += size * 3;
        firstChildView.setLayoutParams(firstParams);

        dotView = new ImageView(getContext());
        dotView.setImageResource(R.drawable.red_dot);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.rightMargin = size;
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        addView(dotView, params);
        // hideDot needs dotView, so it works only after inflation has finished.
        hideDot();
    }

    public void hideDot(){
        dotView.setVisibility(INVISIBLE);
    }
}
