/*
 * Binds the bottom bar's root LinearLayout and its three image views. bind looks up close, switch
 * camera and torch in that order, and constructs the binding only when all three exist. There is
 * no inflate here, so the view comes from an enclosing layout, such as the one the capture
 * screen's binding passes in.
 */
package com.obmenia.barcodereader.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;

/**
 * Typed references to the scanner's bottom bar (layout layout_capture_bottom, included as
 * v_bottom): close, switch camera and torch.
 */
public final class LayoutCaptureBottomBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final ImageView ivSwitchCamera;

    @NonNull
    public final ImageView ivTorch;

    private LayoutCaptureBottomBinding(@NonNull LinearLayout root, @NonNull ImageView ivClose,
            @NonNull ImageView ivSwitchCamera, @NonNull ImageView ivTorch) {
        this.root = root;
        this.ivClose = ivClose;
        this.ivSwitchCamera = ivSwitchCamera;
        this.ivTorch = ivTorch;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static LayoutCaptureBottomBinding bind(@NonNull View rootView) {
        // Set before each lookup, so after a break it still holds the first id not found, which
        // getResourceName turns into the message.
        int id;
        missingId: {
            id = R.id.iv_close;
            ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.iv_switch_camera;
            ImageView ivSwitchCamera = ViewBindings.findChildViewById(rootView, id);
            if (ivSwitchCamera == null) {
                break missingId;
            }

            id = R.id.iv_torch;
            ImageView ivTorch = ViewBindings.findChildViewById(rootView, id);
            if (ivTorch == null) {
                break missingId;
            }

            // The cast requires the included layout's root to be a LinearLayout; any other type
            // throws ClassCastException.
            return new LayoutCaptureBottomBinding((LinearLayout) rootView, ivClose, ivSwitchCamera, ivTorch);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
