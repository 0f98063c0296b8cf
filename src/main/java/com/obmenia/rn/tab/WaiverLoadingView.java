/*
 * Centered horizontal strip that inflates its own loading layout and drives the frame animation of
 * its image, with show and hide pairing visibility with starting and stopping that animation.
 */
package com.obmenia.rn.tab;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obmenia.waiverforever.R;

public class WaiverLoadingView extends LinearLayout {
    private AnimationDrawable animation;

    public WaiverLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        inflate(context, R.layout.view_waiver_loading, this);

        // The cast fails if the layout's image drawable is not an AnimationDrawable.
        animation = (AnimationDrawable) ((ImageView) findViewById(R.id.iv_waiver_loading)).getDrawable();
    }

    public void hide() {
        setVisibility(View.GONE);
        animation.stop();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        animation.start();
    }
}
