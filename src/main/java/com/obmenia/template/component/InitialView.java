/*
 * An initials field that shows its current value. A tap either copies the last non-empty initials
 * entered in any InitialView or opens a dialog to type them. Entered text is written to
 * "initial_text" in the field's JSON, shown, then validated and reported through
 * validateAndNotify. The cached text is static, so all instances share it until resetCachedText
 * clears it. The layout and child views are created in setJSONObject, so that call must come
 * before any click or validation.
 */
package com.obmenia.template.component;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obmenia.template.LayoutIds;
import com.obmenia.template.StringIds;
import com.obmenia.template.ViewIds;
import com.obmenia.template.utils.TemplateFieldValidateUtil;
import com.obmenia.waiverforever.utils.CaseInputFilter;
import com.json.JSONException;

import java.util.Arrays;
import java.util.List;

import json.JsonData;

public class InitialView extends BaseView {
    /**
     * Shared by every instance: the last non-empty text applied, which lets an empty field be
     * filled with one tap.
     */
    private static String cachedText;
    private TextView valueView;
    private TextView titleView2;

    /**
     * Builds the entry dialog prefilled with the current value and titled with the field's title.
     * Touching outside the dialog does not close it.
     */
    private void showInputDialog() {
        View contentView = LayoutInflater.from(getContext()).inflate(LayoutIds.dialog_initial_input, null);
        final EditText input = contentView.findViewById(ViewIds.initial_input);
        DialogBuilder dialogBuilder = new DialogBuilder(getContext());
        dialogBuilder.setTitle(titleView2.getText());
        input.setText(valueView.getText());
        setHint(input, getResources().getString(StringIds.initial_hint));
        // Appends a CaseInputFilter to the filters the layout's EditText already has instead of
        // replacing them. For example, with 2 existing filters the new array has 3 and the case
        // filter sits at index 2.
        InputFilter[] oldFilters = input.getFilters();
        InputFilter[] newFilters = Arrays.copyOf(oldFilters, oldFilters.length + 1);
        System.arraycopy(new InputFilter[]{new CaseInputFilter(0)}, 0, newFilters, newFilters.length - 1, 1);
        input.setFilters(newFilters);
        dialogBuilder.setContentView(contentView);
        dialogBuilder.setPositiveButton(StringIds.dialog_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirm stores whatever was typed, even an empty string. That clears the field
                // but leaves the shared cache unchanged.
                String text = input.getText().toString();
                applyText(text);
            }
        });
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.show();
        input.requestFocus();
    }

    private void handleClick() {
        // The first tap on an empty field copies the cached initials without a dialog. When the
        // field already has text, or nothing is cached, the dialog opens so the value can be
        // edited.
        if (!TextUtils.isEmpty(cachedText)
                && valueView.getText().length() <= 0) {
            applyText(cachedText);
        } else {
            showInputDialog();
        }
    }

    private void applyText(String text) {
        try {
            // The JSON is updated before the view. If put throws, the view keeps its old text, but
            // validation below still runs.
            getJSONObject().put("initial_text", text);
            valueView.setText(text);
            if ((!TextUtils.isEmpty(text))) {
                cachedText = text;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        validateAndNotify();
    }

    @Override
    protected void applyDefaults(@NonNull JsonData jsonData) throws JSONException {
        // An existing answer is kept; only a fresh field gets "initial_text" seeded from
        // "default_value".
        if (jsonData.has("initial_text")) {
            return;
        }
        jsonData.put("initial_text", jsonData.optString("default_value"));
    }

    @Override
    public boolean validate() {
        // The value view gets the valid or invalid background, the result message becomes the
        // error tip, and the same validity is returned.
        TemplateFieldValidateUtil.Result result = validateField();

        if (result.isValidate()) {
            valueView.setBackgroundResource(this.getValidFieldBackgroundResource());
        } else {
            valueView.setBackgroundResource(getInvalidFieldBackgroundResource());
        }
        setErrorTip(result.getMessage());

        return result.isValidate();
    }

    @Override
    @NonNull
    protected List<String> getKeys() {
        // The only key this field owns; MinorView copies exactly these keys when it prefills a
        // repeated group.
        return Arrays.asList("initial_text");
    }

    @Override
    public void setJSONObject(JsonData jsonData) {
        // The layout is chosen here, not in the constructor, so the child views exist only after
        // the first call. A missing "initial_position" reads as 0. A later call (hiding re-runs
        // this) replaces the layout instead of stacking a second one.
        removeAllViews();
        // The result decides which of the two layouts is used for every later lookup of title and
        // value.
        if (jsonData.optInt("initial_position") == 0) {
            LayoutInflater.from(getContext()).inflate(LayoutIds.view_initial,
                    this, true);
        } else {
            LayoutInflater.from(getContext()).inflate(LayoutIds.view_initial_alternate,
                    this, true);
        }
        bindViews();
        super.setJSONObject(jsonData);
        titleView2 = findViewById(ViewIds.title);
        titleView2.setText(decorateTitle(getJSONObject().optString("title_text"), optional, false));
        valueView = findViewById(ViewIds.initial_value);
        setHint(valueView, getResources().getString(StringIds.initial_hint));
        valueView.setText(getJSONObject().optString("initial_text"));
        // Read-only fields disable the value view and get no click listener. Otherwise the whole
        // view, not just the value, opens the input on tap.
        if (readOnly) {
            valueView.setEnabled(false);
        } else {
            setOnClickListener(view -> onViewClick(view));
        }
    }

    /**
     * Clears the shared cache, so the next tap on an empty field opens the dialog instead of
     * copying.
     */
    public static void resetCachedText(String s) {
        cachedText = null;
    }

    public InitialView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void onViewClick(View view) {
        handleClick();
    }

    @Override
    public boolean isFilled() {
        // Filled is judged from "initial_text" in the JSON, not from the text shown.
        String text = getJSONObject().optString("initial_text");
        return !TextUtils.isEmpty(text);
    }
}
