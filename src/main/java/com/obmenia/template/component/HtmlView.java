/*
 * Shows a block of HTML from the field's JSON, rendered in a WebView when the inflated layout has
 * one and otherwise as styled text in a TextView. The constructor inflates the layout, falling
 * back to a second layout if inflation throws. It then binds whichever of the two views exists and
 * applies the skin background. setJSONObject later reads "html_string" and pushes it into the
 * bound view.
 */
package com.obmenia.template.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.template.ColorRes2;
import com.obmenia.template.LayoutIds;
import com.obmenia.template.StringIds;
import com.obmenia.template.ViewIds;
import com.json.JSONException;

import json.JsonData;
import theme.ColorOverrides;
import app.template.WebViewHelper;

public class HtmlView extends BaseView {

    /**
     * Null when the inflated layout has no text view with this id; setJSONObject writes to it only
     * when webView is null.
     */
    @Nullable
    private TextView textView;
    /**
     * Null when the layout has no WebView; its presence decides which of the two views
     * setJSONObject renders into.
     */
    @Nullable
    private WebView webView;

    public HtmlView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        try {
            // If the main layout throws while inflating, the fallback layout is inflated instead,
            // and bindViews2 picks up whichever views it contains.
            LayoutInflater.from(context).inflate(LayoutIds.view_html, this, true);
        } catch (Exception e) {
            LayoutInflater.from(context).inflate(LayoutIds.view_html_fallback, this, true);
            e.printStackTrace();
        }
        bindViews2();
    }

    @Override
    void applyDefaults(@NonNull JsonData jsonData) throws JSONException {

    }

    /**
     * Colors the skin background view from the color override, or from the default color resource
     * when no override is set. It returns early when the layout has no skin view.
     */
    private void applyBackground() {
        View skinedView = findViewById(ViewIds.skin_background);
        if (skinedView == null) {
            return;
        }
        Integer color = ColorOverrides.INSTANCE.getColor(ColorRes2.html_background);
        // The WebView is made transparent so the skin background behind it shows through.
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (color == null) {
            skinedView.setBackgroundResource(ColorRes2.html_background_default);
        } else {
            skinedView.setBackgroundColor(color);
        }
    }

    private void bindViews2() {
        webView = findViewById(ViewIds.web_view);
        textView = findViewById(ViewIds.html_text);
        if (webView != null) {
            webView.setFocusableInTouchMode(false);
            webView.setFocusable(false);
            webView.setLongClickable(true);
            // Returning true consumes every long press, so the WebView's own long-press handling
            // never runs even though it is marked long-clickable.
            webView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
        if (textView != null) {
            // LinkMovementMethod makes links inside the parsed HTML respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // A tap on the text shows an informational dialog whose close button only dismisses
            // it.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getContext()).setMessage(StringIds.html_tap_message).setPositiveButton(StringIds.dialog_close, (DialogInterface.OnClickListener) null).create().show();
                }
            });
        }
        applyBackground();
    }

    @Override
    public void setJSONObject(JsonData jsonData) {
        super.setJSONObject(jsonData);
        String html = getJSONObject().optString("html_string");

        // Without a WebView the text view is used. An empty string clears it instead of being
        // parsed, and any exception while parsing or setting the text is only logged.
        if (webView == null) {
            try {
                textView.setText(TextUtils.isEmpty(html) ? null : Html.fromHtml(html));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Loading the HTML into the WebView is handed to WebViewHelper.
            WebViewHelper.loadHtml(webView, html);
        }
    }
}
