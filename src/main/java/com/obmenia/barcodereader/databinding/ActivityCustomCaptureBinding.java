/*
 * Wraps the capture layout in one object that holds its root FrameLayout and five child views, one
 * of them the nested bottom-bar binding. inflate always inflates without attaching, adds the root
 * to the parent itself if asked, then hands the view to bind. bind looks up each id under the root
 * in a fixed order and builds the object only when all of them are found. A missing id leaves the
 * labelled block early and ends in an exception that names it.
 */
package com.obmenia.barcodereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obmenia.waiverforever.R;

/**
 * Typed references to the views of layout activity_custom_capture, the ZXing scanner screen.
 */
public final class ActivityCustomCaptureBinding implements ViewBinding {
    /**
     * The root of the layout. bind casts the inflated view to FrameLayout, so the layout's top
     * element must be one.
     */
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final DecoratedBarcodeView dbvCustom;

    @NonNull
    public final FrameLayout flPreview;

    @NonNull
    public final ImageView ivPdf417Demo;

    @NonNull
    public final TextView tvPrompt;

    /**
     * Built from the v_bottom view by LayoutCaptureBottomBinding.bind, so that layout's own three
     * ids are checked too.
     */
    @NonNull
    public final LayoutCaptureBottomBinding vBottom;

    private ActivityCustomCaptureBinding(@NonNull FrameLayout root, @NonNull DecoratedBarcodeView dbvCustom,
            @NonNull FrameLayout flPreview, @NonNull ImageView ivPdf417Demo, @NonNull TextView tvPrompt,
            @NonNull LayoutCaptureBottomBinding vBottom) {
        this.root = root;
        this.dbvCustom = dbvCustom;
        this.flPreview = flPreview;
        this.ivPdf417Demo = ivPdf417Demo;
        this.tvPrompt = tvPrompt;
        this.vBottom = vBottom;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActivityCustomCaptureBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is not attached, and no parent supplies layout params for it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCustomCaptureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater's attach flag is always false here, and attaching is done by hand below.
        // With attachToParent true, parent must not be null.
        View rootView = inflater.inflate(R.layout.activity_custom_capture, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    /**
     * Throws NullPointerException naming the first id the layout lacks.
     */
    @NonNull
    public static ActivityCustomCaptureBinding bind(@NonNull View rootView) {
        // Set before each lookup, so after a break it names the view that was missing.
        int id;
        missingId: {
            id = R.id.dbv_custom;
            DecoratedBarcodeView dbvCustom = ViewBindings.findChildViewById(rootView, id);
            if (dbvCustom == null) {
                break missingId;
            }

            id = R.id.fl_preview;
            FrameLayout flPreview = ViewBindings.findChildViewById(rootView, id);
            if (flPreview == null) {
                break missingId;
            }

            id = R.id.iv_pdf417_demo;
            ImageView ivPdf417Demo = ViewBindings.findChildViewById(rootView, id);
            if (ivPdf417Demo == null) {
                break missingId;
            }

            id = R.id.tv_prompt;
            TextView tvPrompt = ViewBindings.findChildViewById(rootView, id);
            if (tvPrompt == null) {
                break missingId;
            }

            id = R.id.v_bottom;
            View vBottom = ViewBindings.findChildViewById(rootView, id);
            if (vBottom == null) {
                break missingId;
            }

            return new ActivityCustomCaptureBinding((FrameLayout) rootView, dbvCustom, flPreview, ivPdf417Demo,
                    tvPrompt, LayoutCaptureBottomBinding.bind(vBottom));
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
