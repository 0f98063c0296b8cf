/*
 * An email field that shows the stored "email" value as text and edits it in a dialog. Binding
 * sets the label from the JSON. Unless the field is read-only, a click opens an input dialog
 * filled with the current text. Confirming writes the new value into the JSON and the label, then
 * validates and notifies the delegate.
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

public class EmailView extends BaseView {
    /**
     * Kept so that the click handler can inflate the dialog and build it with the constructor's
     * context.
     */
    private Context context;
    private TextView emailText;

    public EmailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater.from(context).inflate(LayoutIds.emailView, this, true);
        bindViews();

        emailText = findViewById(ViewIds.emailText);
    }

    @Override
    protected void applyDefaults(@NonNull JsonData jsonObject) throws JSONException {
        // A missing "email" value is taken from "default_value"; an existing value is kept.
        if (!jsonObject.has("email")) {
            jsonObject.putString("email", jsonObject.optString("default_value"));
        }
    }

    @Override
    @NonNull
    protected List<String> getKeys() {
        return Arrays.asList("email");
    }

    @Override
    public boolean isFilled() {
        return !TextUtils.isEmpty(getJSONObject().optString("email"));
    }

    @Override
    public boolean validate() {
        // Validation compares the post-default snapshot with the live JSON, in the same way as
        // validateField.
        TemplateFieldValidateUtil.Result result = TemplateFieldValidateUtil.validate(jsonCopy, getJSONObject());
        emailText.setBackgroundResource(result.isValidate() ? getValidFieldBackgroundResource() : getInvalidFieldBackgroundResource());
        setErrorTip(result.getMessage());
        return result.isValidate();
    }

    @Override
    public void setJSONObject(JsonData jsonObject) {
        super.setJSONObject(jsonObject);

        try {
            // A missing "email" value throws here and is caught. The label is then left unchanged,
            // and no click listener is set.
            emailText.setText(getJSONObject().getString("email"));
            OnClickListener l = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    View ve = LayoutInflater.from(context).inflate(LayoutIds.emailDialog, null);

                    final EditText emailEditText = (EditText) ve.findViewById(ViewIds.emailInput);
                    // The input starts from the displayed label rather than the JSON value, so the
                    // two match only when they were kept in step.
                    emailEditText.setText(emailText.getText());
                    // The hint comes from the JSON "placeholder" key when it is set, and from the
                    // email hint string otherwise.
                    setHint(emailEditText, getResources().getString(StringIds.emailHint));

                    DialogBuilder builder = new DialogBuilder(context);
                    builder.setTitle(titleView.getText());
                    builder.setContentView(ve);

                    builder.setPositiveButton(StringIds.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface d, int which) {
                            d.dismiss();

                            // The text is stored as typed, including an empty string, and validate
                            // decides afterwards whether it is acceptable.
                            String email = emailEditText.getText().toString();
                            try {
                                getJSONObject().putString("email", email);
                                emailText.setText(email);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            validateAndNotify();
                        }
                    });

                    builder.setCanceledOnTouchOutside(false);
                    builder.show();
                    // Focus is requested after show, so the input field is already on screen when
                    // it gets focus.
                    emailEditText.requestFocus();
                }
            };
            if (!readOnly) {
                setOnClickListener(l);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
