/*
 * Shows a single age value and edits it through a one-field dialog. setJSONObject copies the "age"
 * entry into the text view and, unless readOnly, makes the whole view open the dialog; confirming
 * writes the typed text back into the same JSON and the label, then revalidates.
 */
package com.obmenia.template.component;

import android.content.Context;
import android.content.DialogInterface;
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
import com.json.JSONException;

import java.util.Arrays;
import java.util.List;

import json.JsonData;

public class AgeView extends BaseView {
    private Context context;
    private TextView ageText;

    public AgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById call below can reach them.
        LayoutInflater.from(context).inflate(LayoutIds.viewAge, this, true);
        bindViews();
        ageText = findViewById(ViewIds.ageText);
    }

    @Override
    protected void applyDefaults(@NonNull JsonData config) throws JSONException {
        // A missing "age" takes the config's "default_value" entry; an existing one, even an empty
        // one, is kept.
        if (!config.has("age")) {
            config.put("age", config.optString("default_value"));
        }
    }

    @Override
    public boolean validate() {
        // Only one field exists, so the background follows the overall result rather than a
        // per-key list.
        TemplateFieldValidateUtil.Result result = validateField();
        if (result.isValidate()) {
            ageText.setBackgroundResource(getValidFieldBackgroundResource());
        } else {
            ageText.setBackgroundResource(getInvalidFieldBackgroundResource());
        }
        setErrorTip(result.getMessage());
        return result.isValidate();
    }

    @Override
    public void setJSONObject(JsonData data) {
        super.setJSONObject(data);
        try {
            String age = getJSONObject().getString("age");
            ageText.setText(age);

            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    View contentView = LayoutInflater.from(context).inflate(LayoutIds.dialogAge, null);

                    EditText ageEdit = contentView.findViewById(ViewIds.ageEdit);
                    // Prefilled from the displayed label, which mirrors the JSON value after each
                    // confirm.
                    CharSequence age = ageText.getText();
                    ageEdit.setText(age);
                    setHint(ageEdit, getResources().getString(StringIds.age));

                    DialogBuilder dialogBuilder = new DialogBuilder(context);
                    dialogBuilder.setTitle(titleView.getText());
                    dialogBuilder.setContentView(contentView);
                    dialogBuilder.setPositiveButton(StringIds.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Stored exactly as typed, with no trimming, so a value of only spaces
                            // still counts for isFilled.
                            String age = ageEdit.getText().toString();
                            try {
                                getJSONObject().put("age", age);
                                ageText.setText(age);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            validateAndNotify();
                        }
                    });
                    // Outside touches do not close the dialog; only the confirm handler copies the
                    // value out.
                    dialogBuilder.setCanceledOnTouchOutside(false);
                    dialogBuilder.show();
                    ageEdit.requestFocus();
                }
            };

            // Read-only views get no click listener and never open the dialog.
            if (!readOnly) {
                setOnClickListener(clickListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isFilled() {
        // Any non-empty string counts, including one made of spaces.
        return !TextUtils.isEmpty(getJSONObject().optString("age"));
    }

    @NonNull
    @Override
    protected List<String> getKeys() {
        return Arrays.asList("age");
    }

}
