/*
 * Tab button view that shows an icon, a name and a count badge. Its three child views are looked
 * up in onFinishInflate, so it must be inflated from a layout that contains them before any setter
 * is called. Callers switch it between icon-only and icon-plus-name layouts and push badge counts
 * into it.
 */
package com.obmenia.rn.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.obmenia.waiverforever.R;

public class TabItem extends RelativeLayout {
    private ImageView icon;
    private TextView nameText;
    private TextView badgeText;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The fields stay null until inflation finishes, so setters called earlier would throw.
        icon = findViewById(R.id.iv_icon);
        nameText = findViewById(R.id.tv_name);
        badgeText = findViewById(R.id.tv_badge);
    }

    public void setCount(int count) {
        int visibility = count > 0 ? VISIBLE : GONE;
        badgeText.setVisibility(visibility);
        // Counts above 9 are capped in the text, e.g. 12 shows "9+", and zero or a negative count
        // hides the badge.
        badgeText.setText(count > 9 ? "9+" : String.valueOf(count));
    }

    public void setIconMode(boolean iconMode) {
        LayoutParams params = (LayoutParams) icon.getLayoutParams();
        if (iconMode) {
            nameText.setVisibility(GONE);
            params.addRule(CENTER_IN_PARENT);
        } else {
            nameText.setVisibility(VISIBLE);
            params.removeRule(CENTER_IN_PARENT);
        }
        icon.setLayoutParams(params);
    }

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(@DrawableRes int icon) {
        this.icon.setImageResource(icon);
    }

    public void setIconBg(@DrawableRes int res) {
        icon.setBackgroundResource(res);
    }

    public void setName(String name) {
        nameText.setText(name);
    }
}
