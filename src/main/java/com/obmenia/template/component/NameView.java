/*
 * Shows a tappable name summary for a form field whose values live in a JSON model under
 * first_name, middle_name, last_name and full_name, and edits them in a dialog. setJSONObject must
 * run first: it reads show_middle_name and the format, fills the summary and, unless the field is
 * read-only, wires the click that opens showNameDialog. The dialog arranges its inputs by format
 * and pre-fills them from the model. On confirm it writes all four keys back, rebuilds the summary
 * and calls validateAndNotify. setName offers a similar write path from code, while isFilled and
 * validate judge the stored values.
 */
package com.obmenia.template.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ui.EmptyTextWatcher;
import com.obmenia.template.LayoutIds;
import com.obmenia.template.StringIds;
import com.obmenia.template.ViewIds;
import com.obmenia.template.utils.TemplateFieldValidateUtil;
import com.json.JSONException;

import json.JsonData;

import databinding.NameDialogBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NameView extends DLSupportView {

    private Context context;
    public TextView displayText;
    /**
     * Read from show_middle_name in setJSONObject. It controls both the dialog's middle input and
     * whether the middle name joins the summary.
     */
    private boolean showMiddleName;

    // "0": first name first, "1": last name first, "2": single full name field
    private String format;

    public NameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setContentView(com.obmenia.template.LayoutIds.nameView);
        bindViews();
        displayText = findViewById(ViewIds.nameText);
    }

    private void showNameDialog(View v) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.nameDialog, null);
        NameDialogBinding binding = NameDialogBinding.bind(view);
        // The middle input only appears in the two-field formats; format 2 uses the single full
        // name input instead.
        binding.middleNameInput.setVisibility(showMiddleName && !"2".equals(format) ? View.VISIBLE : View.GONE);
        if ("2".equals(format)) {
            binding.fullNameInput.setVisibility(View.VISIBLE);
            binding.leadingNameInput.setVisibility(View.GONE);
            binding.trailingNameInput.setVisibility(View.GONE);
        } else {
            binding.fullNameInput.setVisibility(View.GONE);
            binding.leadingNameInput.setVisibility(View.VISIBLE);
            binding.trailingNameInput.setVisibility(View.VISIBLE);
        }
        EditText firstNameEditText;
        EditText lastNameEditText;
        // Format 0 puts the first name in the leading input; any other format puts the last name
        // there. In format 2 both inputs are hidden but are still read on confirm.
        if ("0".equals(format)) {
            firstNameEditText = binding.leadingNameInput;
            lastNameEditText = binding.trailingNameInput;
        } else {
            firstNameEditText = binding.trailingNameInput;
            lastNameEditText = binding.leadingNameInput;
        }
        // Each input is pre-filled from its model key and given a hint through setPlaceholder
        // under the same key.
        binding.fullNameInput.setText(getJSONObject().optString("full_name"));
        setPlaceholder(binding.fullNameInput, "full_name", getResources().getString(com.obmenia.template.StringIds.fullNameHint));
        firstNameEditText.setText(getJSONObject().optString("first_name"));
        setPlaceholder(firstNameEditText, "first_name", getResources().getString(com.obmenia.template.StringIds.firstNameHint));
        lastNameEditText.setText(getJSONObject().optString("last_name"));
        setPlaceholder(lastNameEditText, "last_name", getResources().getString(com.obmenia.template.StringIds.lastNameHint));
        binding.middleNameInput.setText(getJSONObject().optString("middle_name"));
        setPlaceholder(binding.middleNameInput, "middle_name", getResources().getString(com.obmenia.template.StringIds.middleNameHint));

        // Typing a space at the end of a name jumps to the next input instead, giving the order
        // leading, middle (when shown), trailing. The setText inside each watcher re-enters it,
        // but the text no longer ends in a space, so it stops after one pass. For example, "Ann "
        // becomes "Ann" and focus moves on.
        if (!"2".equals(format)) {
            EditText finalFirstNameEditText = firstNameEditText;
            EditText finalLastNameEditText = lastNameEditText;
            // A trailing space moves the focus on to the next name field
            firstNameEditText.addTextChangedListener(new EmptyTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // The first name input is the leading one only in format 0, so the jump only
                    // applies there.
                    if ("0".equals(format)) {
                        String content = editable.toString();
                        if (content.length() > 0 && content.charAt(content.length() - 1) == ' ') {
                            content = content.substring(0, content.length() - 1);
                            finalFirstNameEditText.setText(content);
                            if (showMiddleName) {
                                binding.middleNameInput.requestFocus();
                            } else {
                                finalLastNameEditText.requestFocus();
                            }
                        }
                    }
                }
            });
            binding.middleNameInput.addTextChangedListener(new EmptyTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    String content = editable.toString();
                    if (content.length() > 0 && content.charAt(content.length() - 1) == ' ') {
                        content = content.substring(0, content.length() - 1);
                        binding.middleNameInput.setText(content);
                        if ("0".equals(format))
                            finalLastNameEditText.requestFocus();
                        else
                            finalFirstNameEditText.requestFocus();
                    }
                }
            });
            lastNameEditText.addTextChangedListener(new EmptyTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // In format 0 the last name input is the trailing one, the end of the chain,
                    // so its trailing space is kept.
                    if ("0".equals(format)) {
                        return;
                    }
                    String content = editable.toString();
                    if (content.length() > 0 && content.charAt(content.length() - 1) == ' ') {
                        content = content.substring(0, content.length() - 1);
                        finalLastNameEditText.setText(content);
                        if (showMiddleName)
                            binding.middleNameInput.requestFocus();
                        else
                            finalFirstNameEditText.requestFocus();
                    }
                }
            });
        }
        DialogBuilder dialogBuilder = new DialogBuilder(getContext());
        dialogBuilder.setTitle(titleView.getText());
        dialogBuilder.setContentView(view);
        EditText finalFirstNameEditText1 = firstNameEditText;
        EditText finalLastNameEditText1 = lastNameEditText;
        // The listener dismisses first because DialogBuilder's positive button does not. All four
        // keys are written whatever the format, so hidden inputs store back the pre-filled values
        // they held.
        dialogBuilder.setPositiveButton(StringIds.confirm, (dialog, which) -> {
            dialog.dismiss();
            String fullName = binding.fullNameInput.getText().toString();
            String firstName = finalFirstNameEditText1.getText().toString();
            String middleName = binding.middleNameInput.getText().toString();
            String lastName = finalLastNameEditText1.getText().toString();
            try {
                getJSONObject().put("full_name", fullName);
                getJSONObject().put("first_name", firstName);
                getJSONObject().put("last_name", lastName);
                getJSONObject().put("middle_name", middleName);
                String displayString;
                // Summary order follows the format. For example, format 1 with the middle name
                // shown turns "Doe", "Q", "Jane" into "Doe Q Jane".
                if ("2".equals(format)) {
                    displayString = fullName;
                } else if ("1".equals(format)) {
                    displayString = lastName;
                    if (showMiddleName)
                        displayString += (" " + middleName);
                    displayString += (" " + firstName);
                } else {
                    displayString = firstName;
                    if (showMiddleName)
                        displayString += (" " + middleName);
                    displayString += (" " + lastName);
                }
                displayText.setText(displayString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even when a put failed, so the field revalidates against whatever the model now
            // holds.
            validateAndNotify();
        });
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.show();
        // Once the dialog is shown, focus goes to the first visible input for the format.
        if ("2".equals(format)) {
            binding.fullNameInput.requestFocus();
        } else if ("0".equals(format)) {
            firstNameEditText.requestFocus();
        } else {
            lastNameEditText.requestFocus();
        }
    }

    /**
     * Writes first and last names, and the middle name only when it is shown; full_name is left
     * alone. An empty middle name is dropped from the summary, so "Ann", "", "Lee" shows "Ann
     * Lee". The order is always first, middle, last, whatever the format.
     */
    public void setName(String firstName, String middleName, String lastName) {
        try {
            getJSONObject().put("first_name", firstName);
            getJSONObject().put("last_name", lastName);
            String displayString = firstName;
            if (showMiddleName) {
                getJSONObject().put("middle_name", middleName);
                if (!TextUtils.isEmpty(middleName)) {
                    displayString += (" " + middleName);
                }
            }
            displayString += (" " + lastName);
            displayText.setText(displayString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        validateAndNotify();
    }

    @Override
    protected void applyDefaults(@NonNull JsonData field) throws JSONException {
        List<String> keyNames = new ArrayList<>(getKeys());
        if (!field.getBoolean("show_middle_name")) {
            keyNames.remove("middle_name");
        }
        for (String key : keyNames) {
            if (!field.has(key)) {
                field.put(key, field.optString("default_" + key));
            }
        }
    }

    @Override
    public boolean isFilled() {
        // Format 2 needs only the full name. The other formats need both first and last names; the
        // middle name never counts.
        if ("2".equals(format)) {
            return !TextUtils.isEmpty(getJSONObject().optString("full_name"));
        }
        return !(TextUtils.isEmpty(getJSONObject().optString("first_name")) ||
                TextUtils.isEmpty(getJSONObject().optString("last_name")));
    }

    @Override
    public boolean validate() {
        // The base class's validateField decides the outcome. Here the result only picks the
        // summary's background and error tip.
        TemplateFieldValidateUtil.Result result = validateField();
        if (result.isValidate()) {
            displayText.setBackgroundResource(getValidFieldBackgroundResource());
        } else {
            displayText.setBackgroundResource(getInvalidFieldBackgroundResource());
        }
        setErrorTip(result.getMessage());
        return result.isValidate();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void setJSONObject(JsonData model) {
        super.setJSONObject(model);
        try {
            showMiddleName = model.getBoolean("show_middle_name");

            // A missing format defaults to "0". For the summary here, any value other than "0" or
            // "1" shows full_name.
            format = getJSONObject().optString("format", "0");
            String displayString;
            String middleName = "";
            if (showMiddleName) {
                middleName = getJSONObject().getString("middle_name");
            }
            if ("0".equals(format)) {
                displayString = getJSONObject().optString("first_name") + " " + middleName + " " + getJSONObject().optString("last_name");

            } else if ("1".equals(format)) {
                displayString = getJSONObject().optString("last_name") + " " + middleName + " " + getJSONObject().optString("first_name");

            } else {
                displayString = getJSONObject().optString("full_name");
            }
            displayText.setText(displayString);
            View.OnClickListener onClickListener = this::showNameDialog;
            // Read-only fields keep the summary but get no click listener, so the dialog cannot
            // open.
            if (!readOnly) {
                setOnClickListener(onClickListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    @NonNull
    protected List<String> getKeys() {
        return Arrays.asList("first_name", "middle_name", "last_name", "full_name");
    }
}
