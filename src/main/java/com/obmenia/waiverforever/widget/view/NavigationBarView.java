/*
 * Top navigation bar built from an inflated layout. Once inflation finishes, it pads its top by
 * the status bar height, wires the left and right areas to a delegate, and caches the title and
 * divider views. Most setters look up their child by id on each call and do nothing when the
 * layout lacks it. This lets one class serve layouts with or without a given element. The delegate
 * must be set before either area is clicked, since the click handlers call it directly.
 */
package com.obmenia.waiverforever.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.waiverforever.R;

public class NavigationBarView extends FrameLayout {
    /**
     * The left area's click arrives as onBack and the right area's click as onRightAction.
     */
    public interface NavigationDelegate {
        void onBack();

        void onRightAction();
    }

    private NavigationDelegate delegate;
    private TextView titleView;
    private View dividerView;

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stopRadar() {
        // Does nothing when the layout has no view with this id.
        RadarView radarView = findViewById(R.id.rv_mark);
        if (radarView != null) {
            radarView.stop();
        }
    }

    private void onLeftClick(View v) {
        delegate.onBack();
    }

    private void onRightClick(View v) {
        delegate.onRightAction();
    }

    private void initViews() {
        int statusBarHeight = 0;
        // Looks up the platform's own status bar dimension by name. The app's
        // R.dimen.status_bar_height is used only when the platform has none.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        } else {
            statusBarHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        }

        // Left, right and bottom padding become 0, replacing any padding from XML.
        setPadding(0, statusBarHeight, 0, 0);

        View leftView = findViewById(R.id.fl_left);
        if (leftView != null) {
            // Click listeners are attached only to areas that exist, so a layout without one
            // simply gets no handling for it.
            leftView.setOnClickListener(v -> onLeftClick(v));
        }

        View rightView = findViewById(R.id.ll_right);
        if (rightView != null) {
            rightView.setOnClickListener(v -> onRightClick(v));
        }

        // Cached once here; the title setters ignore calls when the layout has no title view.
        titleView = findViewById(R.id.middle_view);

        dividerView = findViewById(R.id.navigation_divider);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews runs after super, so that the inflated children can already be found by id.
        initViews();
    }

    public void setLeftBtnVisibility(int visibility) {
        View leftView = findViewById(R.id.fl_left);
        if (leftView != null) {
            leftView.setVisibility(visibility);
        }
    }


    public void setLeftBtnText(String text) {
        TextView leftTextView = findViewById(R.id.tv_left);
        if (leftTextView != null) {
            leftTextView.setText(text);
        }
    }

    public void setLeftBtnIcon(int iconResourceId) {
        TextView leftTextView = findViewById(R.id.tv_left);
        if (leftTextView != null) {
            // Sets the icon at the start of the left text and clears its other compound drawables.
            // Passing 0 removes the icon.
            leftTextView.setCompoundDrawablesWithIntrinsicBounds(iconResourceId, 0, 0, 0);
        }
    }

    public void setRightBtnIcon(Drawable drawable) {
        ImageView rightImageView = findViewById(R.id.iv_right);
        if (rightImageView != null) {
            rightImageView.setImageDrawable(drawable);
        }
    }

    public void setRightBtnVisibility(int visibility) {
        View rightView = findViewById(R.id.ll_right);
        if (rightView != null) {
            rightView.setVisibility(visibility);
        }
    }


    public void setTitle(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setTitleTextColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }


    public void setRightBtnText(String text) {
        TextView rightTextView = findViewById(R.id.tv_right);
        if (rightTextView != null) {
            rightTextView.setText(text);
        }
    }

    public void setRightBtnTextColor(ColorStateList colors) {
        TextView rightTextView = findViewById(R.id.tv_right);
        if (rightTextView != null) {
            rightTextView.setTextColor(colors);
        }
    }

    public void setRightBtnIcon(int iconResourceId) {
        ImageView rightImageView = findViewById(R.id.iv_right);
        if (rightImageView != null) {
            rightImageView.setImageResource(iconResourceId);
        }
    }

    public View getRightView() {
        // Returns null when the layout has no right area.
        return findViewById(R.id.ll_right);
    }

    public void setDelegate(NavigationDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * 隐藏下方分割线
     */
    public void hideDivider() {
        // Needs a layout that contains the divider view.
        dividerView.setVisibility(GONE);
    }

    /**
     * 设置下方分割线
     */
    public void setDividerBackground(Drawable drawable) {
        if (dividerView != null) {
            dividerView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 设置paddingTop
     */
    public void setPaddingTop(int paddingTop) {
        // Replaces the status bar padding applied in initViews and keeps the other three sides.
        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());
    }
}
