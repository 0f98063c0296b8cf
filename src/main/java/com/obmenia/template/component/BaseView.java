/*
 * Abstract base for template form fields that are backed by a JsonData object. setJSONObject fills
 * defaults through the subclass's applyDefaults, stores a string copy of the result in jsonCopy,
 * then shows or hides the view and renders the title and hint. Subclasses inflate their layout and
 * call bindViews before any JSON is set, because bindViews finds the title, error and hint views
 * that later calls use. User edits change json in place, and validateAndNotify runs the subclass's
 * validate and then tells the single delegate. Title styling follows the global SettingsHolder
 * settings.
 */
package com.obmenia.template.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.template.ColorRes2;
import com.obmenia.template.DrawableIds;
import com.obmenia.template.StringIds;
import com.obmenia.template.ViewIds;
import com.obmenia.template.model.DocSettings;
import com.obmenia.template.utils.TemplateFieldValidateUtil;
import com.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import json.JsonData;
import settings.SettingsHolder;
import theme.ColorOverrides;

@SuppressLint("ViewConstructor")
public abstract class BaseView extends LinearLayout {
    protected TextView titleView;
    protected TextView errorView;
    protected TextView hintView;
    /**
     * Read by subclasses when they handle setJSONObject, so it must be set before the JSON is
     * bound for click handling to be skipped.
     */
    public boolean readOnly = false;
    protected boolean optional = false;
    protected boolean highlighted;

    protected ViewChangeListener delegate;
    private BaseView parentView;
    /**
     * The live field data, which user edits change in place; it is null until setJSONObject runs,
     * and isHidden and setPlaceholder depend on it.
     */
    protected JsonData json;
    /**
     * A copy of the JSON taken just after defaults were applied, used by setHidden to restore the
     * field and by validateField as the reference.
     */
    protected JsonData jsonCopy;

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ViewChangeListener {
        void onViewChanged(@Nullable BaseView baseView);
    }

    @Nullable
    public CharSequence decorateTitle(String title, boolean optional, boolean highlighted) {
        // A null or empty title is returned unchanged, so no colon is added to an empty title.
        if (TextUtils.isEmpty(title)) {
            return title;
        }

        DocSettings.MandatoryType mandatoryType = SettingsHolder.instance.getMandatoryType();
        String newTitle = title;
        if(shouldAppendColon()) {
            newTitle += ":";
        }
        String decorateText = null;
        int decorateColor = 0;
        boolean italic = false;
        if (optional) {
            if (mandatoryType == DocSettings.MandatoryType.SHOW_OPTIONAL_ONLY) {
                decorateText = " - " + getResources().getString(StringIds.optional);
                decorateColor = getContext().getResources().getColor(ColorRes2.optionalTitle);
                italic = true;
            }
        } else {
            if (mandatoryType == DocSettings.MandatoryType.ASTERISK_FOR_MANDATORY) {
                decorateText = " * ";
                decorateColor = Color.RED;
            }
        }

        if (TextUtils.isEmpty(decorateText)) {
            return newTitle;
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(newTitle + decorateText);
        // The spans cover only the suffix, so the title text keeps its normal style.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(decorateColor), newTitle.length(),
                newTitle.length() + decorateText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (italic) {
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), newTitle.length(),
                    newTitle.length() + decorateText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableStringBuilder;
    }

    public void refreshValidation() {
        validate();
        // Validation runs only to refresh the field's background; the error text is then cleared
        // so no message shows until the next edit.
        setErrorTip(null);
    }

    protected final void validateAndNotify() {
        validate();
        notifyDelegate();
    }

    protected final void notifyDelegate() {
        if (delegate != null) {
            delegate.onViewChanged(this);
        }
    }


    /**
     * An empty key reads "placeholder" and a key such as "email" reads "placeholder_email". An
     * empty or missing JSON value falls back to defaultHint. This requires setJSONObject to have
     * run first.
     */
    public void setPlaceholder(TextView placeHolder, String key, String defaultHint) {
        if (TextUtils.isEmpty(key)) {
            key = "placeholder";
        } else {
            key = "placeholder_" + key;
        }

        String placeHolderText = getJSONObject().optString(key);
        if(TextUtils.isEmpty(placeHolderText)) {
            placeHolderText = defaultHint;
        }

        placeHolder.setHint(placeHolderText);
    }

    /**
     * Must be called after the subclass inflates its layout. When a background override color
     * exists, it is applied to the first child, which is the inflated root.
     */
    protected void bindViews() {
        titleView = findViewById(ViewIds.titleText);
        errorView = findViewById(ViewIds.errorText);
        hintView = findViewById(ViewIds.hintText);

        Integer line = ColorOverrides.INSTANCE.getColor(ColorRes2.fieldBackground);
        if (line != null) {
            getChildAt(0).setBackgroundColor(line);
        }
    }

    /**
     * An empty or null message hides the error view instead of leaving a blank line. It does
     * nothing if the layout has no error view.
     */
    public void setErrorTip(@Nullable String error) {
        if (errorView == null) return;
        if (TextUtils.isEmpty(error)) {
            errorView.setVisibility(View.GONE);
            errorView.setText(error);
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(error);
        }
    }

    /**
     * Hiding rebuilds json from jsonCopy and binds it again, so any values entered since the last
     * bind are replaced by that snapshot and the view is set to GONE. Showing only changes
     * visibility and the flag, and keeps the current values.
     */
    public final void setHidden(boolean hidden) {
        boolean tempHidden = isHidden();
        if (tempHidden == hidden) {
            return;
        }

        try {
            if (hidden) {
                json = new JsonData(jsonCopy.toString());
                json.putBoolean("hidden", hidden);
                setJSONObject(json);
            } else {
                setVisibility(View.VISIBLE);
                json.putBoolean("hidden", hidden);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @CallSuper
    public void setJSONObject(JsonData jsonObject) {
        try {
            // Defaults are written into the incoming object before the copy is taken, so jsonCopy
            // holds the default values but none of the later edits.
            prepareDefaults(jsonObject);
            jsonCopy = new JsonData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        json = jsonObject;
        // The view is hidden when the JSON flag "hidden" is true and shown otherwise.
        setVisibility(isHidden() ? View.GONE : View.VISIBLE);
        optional = json.optBoolean("optional");
        if (titleView != null) {
            titleView.setText(decorateTitle(json.optString(getTitleKeyName()), optional, false));
        }
        if (hintView != null) {
            String hintText = jsonObject.optString("hint_text");
            if (TextUtils.isEmpty(hintText)) {
                hintView.setVisibility(View.GONE);
            } else {
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(hintText);
            }
        }
    }

    private void prepareDefaults(JsonData jsonObject) throws JSONException {
        applyDefaults(jsonObject);
    }

    abstract void applyDefaults(@NonNull JsonData jsonObject) throws JSONException;

    public boolean isFilled() {
        return false;
    }

    public boolean isHidden() {
        return json.optBoolean("hidden", false);
    }

    protected boolean shouldAppendColon() {
        return SettingsHolder.instance.isColonAfterTitle();
    }

    @DrawableRes
    public int getInvalidFieldBackgroundResource() {
        return DrawableIds.invalidFieldBackground;
    }

    public JsonData getJSONObject() {
        return json;
    }

    @NonNull
    protected List<String> getKeys() {
        return new ArrayList<>();
    }

    public BaseView getParentBaseView() {
        return parentView;
    }

    protected String getTitleKeyName() {
        return "title_text";
    }

    @DrawableRes
    public int getValidFieldBackgroundResource() {
        return DrawableIds.validFieldBackground;
    }

    /**
     * Optional fields and hidden fields are never required to validate.
     */
    public boolean needsValidation() {
        return !optional && !isHidden();
    }

    public void setHint(TextView hint, String defaultHint) {
        setPlaceholder(hint, "", defaultHint);
    }

    /**
     * Passes both the post-default snapshot and the live object to the validator.
     */
    protected TemplateFieldValidateUtil.Result validateField() {
        return TemplateFieldValidateUtil.validate(jsonCopy, getJSONObject());
    }

    /**
     * The base field always counts as valid; subclasses override this to check their values and
     * update their visuals.
     */
    public boolean validate() {
        return true;
    }

    public void setDelegate(ViewChangeListener delegate) {
        this.delegate = delegate;
    }

    public void setHighlightField(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setParentBaseView(BaseView baseView) {
        this.parentView = baseView;
    }
}
