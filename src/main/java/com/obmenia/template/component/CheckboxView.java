/*
 * A checkbox field that stores its state under the "checked" key and shows its decorated title as
 * the checkbox label instead of in the title view. Clicking it flips the stored value, updates the
 * widget to match, and then validates and notifies. In read-only mode the box cannot be clicked.
 */
package com.obmenia.template.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.obmenia.template.DrawableIds;
import com.obmenia.template.LayoutIds;
import com.obmenia.template.ViewIds;
import com.obmenia.template.utils.TemplateFieldValidateUtil;
import com.json.JSONException;

import json.JsonData;

public class CheckboxView extends BaseView {
    private CheckBox checkBox;

    public CheckboxView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.checkboxView, this, true);
        bindViews();
        checkBox = findViewById(ViewIds.checkbox);
    }

    @Override
    protected void applyDefaults(@NonNull JsonData jsonObject) throws JSONException {
        // A "checked" value already in the JSON is kept. Otherwise "default_checked" is used, or
        // false when that is absent.
        if (!jsonObject.has("checked")) {
            jsonObject.putBoolean("checked", jsonObject.optBoolean("default_checked", false));
        }
    }

    @Override
    public boolean validate() {
        TemplateFieldValidateUtil.Result result = validateField();
        // The outline goes on the container rather than on the box, and turns to the invalid
        // background when the check fails.
        View view = findViewById(ViewIds.checkboxContainer);
        if (result.isValidate()) {
            view.setBackgroundResource(DrawableIds.checkboxValidBackground);
        } else {
            view.setBackgroundResource(DrawableIds.invalidFieldBackground);
        }

        setErrorTip(result.getMessage());
        return result.isValidate();
    }

    @Override
    protected boolean shouldAppendColon() {
        // No colon is added, because the title is used as the checkbox label.
        return false;
    }

    @Override
    public void setJSONObject(JsonData jsonObject) {
        super.setJSONObject(jsonObject);
        try {
            // A missing "title_text" or "checked" value throws here; the exception is caught, and
            // the label and state are left as they were.
            checkBox.setText(decorateTitle(getJSONObject().getString("title_text"), optional, false));
            checkBox.setChecked(getJSONObject().getBoolean("checked"));
            if (!readOnly) {
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The stored JSON value, not the widget, decides the new state, so the
                            // widget is kept in line with the data after each click.
                            boolean currValue = getJSONObject().getBoolean("checked");
                            getJSONObject().putBoolean("checked", !currValue);
                            checkBox.setChecked(!currValue);
                            validateAndNotify();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                checkBox.setClickable(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isFilled() {
        return getJSONObject().optBoolean("checked");
    }
}
