/*
 * Builds a text message dialog on top of DialogBuilder. The constructor looks up the title,
 * message, buttons, close icon, divider and button bar in the inflated layout once. Chained
 * setters then fill in text, toggle visibility and attach click handlers. The positive button
 * accepts either a DismissGuard consulted on each click or a DialogInterface listener called after
 * closing; the negative button takes only a guard. Views that the constructor does not null-check
 * must exist in the layout before their setters are used.
 */
package com.obmenia.template.component;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.obmenia.template.LayoutIds;
import com.obmenia.template.ViewIds;
import com.obmenia.waiverforever.utils.DeviceUtil;

import app.ui.DensityUtils;

public class TextDialog extends DialogBuilder {
    /**
     * Callback checked when a guarded button is clicked. Its answer decides whether that click
     * closes the dialog.
     */
    public interface DismissGuard {
        boolean canDismiss();
    }

    public TextDialog(Context context) {
        super(context);
        this.titleView = (TextView) this.contentView.findViewById(ViewIds.title);
        this.messageView = (TextView) this.contentView.findViewById(ViewIds.message);
        if (this.messageView != null) {
            // LinkMovementMethod makes link spans in the message respond to taps; without it,
            // links would be drawn but not clickable.
            this.messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        this.positiveButton = (TextView) this.contentView.findViewById(ViewIds.positiveButton);
        this.negativeButton = (TextView) this.contentView.findViewById(ViewIds.negativeButton);
        this.iconView = (ImageView) this.contentView.findViewById(ViewIds.close);
        this.divider = this.contentView.findViewById(ViewIds.divider);
        this.buttonBar = (LinearLayout) this.contentView.findViewById(ViewIds.buttonBar);

        // Default behaviour: the positive button closes the dialog even when no setPositiveButton
        // call replaces this listener.
        if (this.positiveButton != null) {
            this.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    private TextView titleView;
    private TextView messageView;
    private TextView positiveButton;
    private TextView negativeButton;
    private ImageView iconView;
    private View divider;
    private LinearLayout buttonBar;


    @Override
    protected int getLayoutResId() {
        return LayoutIds.textDialog;
    }

    @Override
    protected final float getWidthRatio() {
        // Declared final, so subclasses of this dialog cannot override the inherited ratio again.
        return super.getWidthRatio();
    }

    @Override
    protected int getPreferredWidth() {
        // Screen size minus a 56dp margin
        int minPaddingDimension = DensityUtils.dpToPx(context, 56.0F);
        // Removes 56 dp from the shortest screen side. For example, at density 3.0: 1080 px − 168
        // px = 912 px.
        return DeviceUtil.getSmallestScreenSizePx(context) - minPaddingDimension;
    }

    public TextDialog setIconVisible(boolean visible) {
        iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public TextDialog setTitle(String title) {
        titleView.setText(title);
        // A null or empty title hides the title view instead of leaving blank space.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public TextDialog setTitleRes(@StringRes int titleRes) {
        return setTitle(context.getString(titleRes));
    }

    public TextDialog setMessageRes(@StringRes int messageRes) {
        messageView.setText(context.getString(messageRes));
        return this;
    }

    public TextDialog setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public TextDialog setPositiveButton(@Nullable String buttonText, @Nullable DismissGuard dismissGuard) {
        // Empty text hides only this button. The divider and button bar keep whatever visibility
        // they already had.
        if (TextUtils.isEmpty(buttonText)) {
            positiveButton.setVisibility(View.GONE);
            return this;
        }
        if (divider != null) {
            divider.setVisibility(View.VISIBLE);
        }
        // Showing a button also reveals the bar, because a visible button inside a hidden bar
        // would not appear.
        buttonBar.setVisibility(View.VISIBLE);
        positiveButton.setText(buttonText);
        // Replaces the default dismiss listener set in the constructor.
        positiveButton.setOnClickListener(v -> dismissIfNeeded(dismissGuard, v));
        return this;
    }

    @Override
    public TextDialog setPositiveButton(@Nullable String buttonText, @Nullable DialogInterface.OnClickListener onClickListener) {
        if (TextUtils.isEmpty(buttonText)) {
            positiveButton.setVisibility(View.GONE);
            return this;
        }
        if (divider != null) {
            divider.setVisibility(View.VISIBLE);
        }
        buttonBar.setVisibility(View.VISIBLE);
        positiveButton.setText(buttonText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then calls the listener with this dialog and a which value of 0.
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(getDialog(), 0);
                }
            }
        });
        return this;
    }

    public TextDialog setPositiveButton(int textRes, @Nullable DismissGuard dismissGuard) {
        // Resolves the string resource and delegates, so an empty resource string hides the button
        // too.
        return setPositiveButton(context.getString(textRes), dismissGuard);
    }

    @Override
    public TextDialog setPositiveButton(int textRes, @Nullable DialogInterface.OnClickListener onClickListener) {
        return setPositiveButton(context.getString(textRes), onClickListener);
    }

    public TextDialog setNegativeButton(@Nullable String buttonText, @Nullable DismissGuard dismissGuard) {
        if (TextUtils.isEmpty(buttonText)) {
            negativeButton.setVisibility(View.GONE);
            return this;
        }
        if (divider != null) {
            divider.setVisibility(View.VISIBLE);
        }
        buttonBar.setVisibility(View.VISIBLE);
        negativeButton.setText(buttonText);
        negativeButton.setOnClickListener(v -> {
            // A null guard closes the dialog on every tap.
            if (dismissGuard == null) {
                dismiss();
            } else if (!dismissGuard.canDismiss()) {
                dismiss();
            }
        });
        return this;
    }

    public TextDialog setNegativeButton(int textRes, @Nullable DismissGuard dismissGuard) {
        return setNegativeButton(context.getString(textRes), dismissGuard);
    }

    public TextDialog setNegativeTextColor(@ColorInt int color) {
        negativeButton.setTextColor(color);
        return this;
    }

    private void dismissIfNeeded(@Nullable DismissGuard dismissGuard, View view) {
        // Without a guard, every click closes the dialog. With a guard, it is queried on each
        // click, not once at setup.
        if (dismissGuard == null || (dismissGuard != null && !dismissGuard.canDismiss())) {
            dismiss();
        }
    }
}
