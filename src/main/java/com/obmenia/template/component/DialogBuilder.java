/*
 * Builds and shows a platform Dialog around an inflated layout that holds a title, a content area,
 * a positive button and an optional close button, all looked up by fixed view ids. The constructor
 * creates and sizes the dialog straight away. The fluent setters then only fill in or wire views
 * that already exist, and show or dismiss come last. Subclasses can swap the layout or the width
 * through the protected hooks.
 */
package com.obmenia.template.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obmenia.template.LayoutIds;
import com.obmenia.template.ViewIds;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.extension.ViewExKt;
import com.obmenia.waiverforever.utils.DeviceUtil;

public class DialogBuilder {
    private Dialog dialog;
    protected Context context;
    protected View contentView;

    /**
     * The constructor calls setUp. This means the overridable hooks getLayoutResId,
     * getPreferredWidth and getWidthRatio run before any subclass field initialisers or
     * constructor body, so overrides must not depend on subclass state.
     */
    public DialogBuilder(Context context) {
        this.context = context;
        setUp();
    }

    private void setUp() {
        dialog = new Dialog(context, R.style.dialogStyle);
        // ADJUST_RESIZE lets the window shrink when the soft keyboard opens, so input fields in
        // the content area stay reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Inflated with no parent, because setContentView below gives it to the dialog's window
        // along with explicit layout params.
        contentView = LayoutInflater.from(context).inflate(getLayoutResId(), null);
        int width = getPreferredWidth();
        // A preferred width of zero or less falls back to a share of the first value from
        // DeviceUtil.getScreenSize. For example, 1080 with the default ratio 0.9 gives
        // Math.round(972.0) = 972 pixels.
        if (width <= 0) {
            width = Math.round(DeviceUtil.getScreenSize(context)[0] * getWidthRatio());
        }
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The close button is optional in the layout. When present, it dismisses the dialog
        // without calling any listener.
        View closeButton = dialog.findViewById(ViewIds.closeButton);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    protected int getLayoutResId() {
        return LayoutIds.baseDialog;
    }

    public DialogBuilder setContentView(View content) {
        // Assumes the layout has a ViewGroup with id dialogContent. Earlier children are removed,
        // so repeated calls replace the content rather than stack it.
        ViewGroup contentLayout = (ViewGroup) dialog.findViewById(ViewIds.dialogContent);
        contentLayout.removeAllViews();
        contentLayout.addView(content);
        return this;
    }

    public DialogBuilder setTitle(CharSequence title) {
        TextView titleView = (TextView) dialog.findViewById(ViewIds.dialogTitle);
        titleView.setText(title);
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        View closeButton = dialog.findViewById(ViewIds.closeButton);
        if (closeButton != null) {
            // INVISIBLE rather than GONE keeps the button's space, so the surrounding layout does
            // not shift.
            closeButton.setVisibility(cancelable ? View.VISIBLE : View.INVISIBLE);
        }
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public DialogBuilder setContentLayout(int layoutResId) {
        ViewGroup contentLayout = (ViewGroup) dialog.findViewById(ViewIds.dialogContent);
        // Inflating against contentLayout with attachToRoot false gives the view that container's
        // layout params without attaching it; setContentView does the attaching. This local
        // variable shadows the field, so the field still holds the root layout.
        View contentView = LayoutInflater.from(context).inflate(layoutResId, contentLayout, false);
        setContentView(contentView);
        return this;
    }

    public DialogBuilder setPositiveButton(final @Nullable String text, final @Nullable DialogInterface.OnClickListener listener) {
        // The click only forwards to the listener, passing the dialog and a which of 0. It does
        // not dismiss, so each listener must dismiss the dialog itself.
        dialog.findViewById(ViewIds.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onClick(dialog, 0);
            }
        });
        // A null or empty text keeps whatever label the layout already shows.
        if (!TextUtils.isEmpty(text)) {
            TextView button = (TextView) dialog.findViewById(ViewIds.positiveButtonText);
            button.setText(text);
        }
        return this;
    }

    public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(context.getString(textId), listener);
        return this;
    }

    public void show() {
        ViewExKt.showSafely(dialog);
    }

    public void dismiss() {
        ViewExKt.dismissSafely(dialog);
    }

    /**
     * Width hooks are read once, in setUp during construction, so they only take effect through
     * subclass overrides.
     */
    protected float getWidthRatio() {
        return 0.9f;
    }

    protected int getPreferredWidth() {
        return 0;
    }

    public View getContentView() {
        return contentView;
    }

    /** The inflated layout, as the Kotlin subclasses read it (mRootView). */
    public View getMRootView() {
        return contentView;
    }

    public Dialog getDialog() {
        return dialog;
    }
}
