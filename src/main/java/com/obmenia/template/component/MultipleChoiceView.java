/*
 * A choice question that renders "choice_list" as a dropdown, as radio buttons when "type" is
 * "single_choice_field", or as checkboxes. It can have a free-text "other" row as the last choice.
 * Answers live in the "result_list" boolean array, one entry per choice. applyDefaults creates
 * that array, setJSONObject rebuilds the option views from it, and getJSONObject copies the
 * widgets' state back into it before returning the base JSON. Each user change calls getJSONObject
 * and then validateAndNotify, so the answers are current before validation and the delegate see
 * them. The other row's text is edited in a dialog and stored under "other_choice".
 */
package com.obmenia.template.component;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obmenia.template.DrawableIds;
import com.obmenia.template.LayoutIds;
import com.obmenia.template.StringIds;
import com.obmenia.template.ViewIds;
import com.obmenia.template.utils.TemplateFieldValidateUtil;
import com.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import json.JsonArray;
import json.JsonData;

public class MultipleChoiceView extends BaseView {
    /**
     * The "result_list" array read in setJSONObject, one boolean per choice in the same order as
     * the option views.
     */
    private JsonArray answers;
    private LinearLayout optionContainer;
    private Spinner spinner;

    /**
     * The row for the last choice when other answers are allowed. Child 0 is its radio button or
     * checkbox, and child 1 is the text view holding the typed answer.
     */
    private ViewGroup otherRow;

    /**
     * In dropdown mode, a selection means the selected item's text is non-empty. Otherwise any
     * checked button counts, and the other row counts when its box is checked and the check on its
     * text below passes.
     */
    private boolean hasSelection() {
        if (spinner != null) {
            Object selectedItem = spinner.getSelectedItem();
            return !TextUtils.isEmpty(selectedItem.toString());
        } else {
            for (int index = 0; index < optionContainer.getChildCount(); index++) {
                if (optionContainer.getChildAt(index) instanceof CompoundButton) {
                    CompoundButton button = (CompoundButton) optionContainer.getChildAt(index);
                    if (button.isChecked()) {
                        return true;
                    }
                } else {
                    // Only the other row is not itself a CompoundButton, so this branch reads its
                    // two children.
                    CompoundButton checkBox = (CompoundButton) otherRow.getChildAt(0);
                    boolean empty = !TextUtils.isEmpty(((TextView) otherRow.getChildAt(1)).getText());
                    if (checkBox.isChecked() && (empty)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Tapping the other row's text opens a dialog prefilled with the current text, using the
     * choice text as placeholder unless one is configured for "other_choice".
     */
    private void attachOtherListener() {
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                View alertView = LayoutInflater.from(getContext()).inflate(LayoutIds.dialog_other_choice, null);
                final EditText input = alertView.findViewById(ViewIds.other_choice_input);
                TextView reasonView = (TextView) otherRow.getChildAt(1);
                Object text = reasonView.getText();
                input.setText((CharSequence) text);
                setPlaceholder(input, "other_choice", getResources().getString(StringIds.other_choice_hint));
                DialogBuilder dialogBuilder = new DialogBuilder(getContext());
                dialogBuilder.setTitle(titleView.getText());
                dialogBuilder.setContentView(alertView);
                dialogBuilder.setPositiveButton(StringIds.dialog_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String text = input.getText().toString();
                        ((TextView) otherRow.getChildAt(1)).setText((CharSequence) text);
                        CompoundButton checkBox = (CompoundButton) otherRow.getChildAt(0);
                        if (!checkBox.isChecked()) {
                            // A non-empty answer on an unchecked row checks it by simulating a
                            // click. That runs the button's own listener, so for radios the
                            // single-choice logic also clears the other options.
                            boolean card = !TextUtils.isEmpty(input.getText().toString());
                            if (card) {
                                otherRow.getChildAt(0).performClick();
                            }
                        }
                        // Syncs the widget state into the JSON before validating and notifying.
                        MultipleChoiceView.this.getJSONObject();
                        validateAndNotify();
                    }
                });
                dialogBuilder.setCanceledOnTouchOutside(false);
                dialogBuilder.show();
                input.requestFocus();
            }
        };
        otherRow.getChildAt(1).setOnClickListener(listener);
    }

    /**
     * Radio buttons are used only for the "single_choice_field" type; any other type gets
     * checkboxes.
     */
    private boolean isSingleChoice() {
        String string = getJSONObject().optString("type");
        return "single_choice_field".equals(string);
    }

    public MultipleChoiceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(LayoutIds.view_multiple_choice, this, true);
        bindViews();
        optionContainer = findViewById(ViewIds.choice_container);
    }

    @Override
    protected void applyDefaults(@NonNull JsonData jsonData) throws JSONException {
        // A new field gets one false per choice, and "default_value" booleans overlay it by
        // position. For example, 3 choices with default [false, true] give [false, true, false].
        if (!jsonData.has("result_list")) {
            JsonArray choiceList = jsonData.getJsonArray("choice_list");
            JsonArray resultList = new JsonArray();
            for (int i = 0; i < choiceList.length(); i++) {
                resultList.add(false);
            }
            JsonArray defaultValue = jsonData.optJsonArray("default_value");
            if ((defaultValue != null)) {
                for (int i = 0; i < defaultValue.length(); i++) {
                    resultList.set(i, defaultValue.optBoolean(i));
                }
            }
            jsonData.put("result_list", resultList);
        }
        if (!jsonData.has("other_choice")) {
            // The typed other answer starts from "default_other_choice" unless one was saved.
            jsonData.put("other_choice", jsonData.optString("default_other_choice"));
        }
    }

    @Override
    public JsonData getJSONObject() {
        if (spinner == null) {
            // For buttons, each child's checked state is copied to the answer at its index. The
            // child index matches the choice index because options are added in choice order.
            for (int i = 0; i < optionContainer.getChildCount(); i++) {
                try {
                    if (optionContainer.getChildAt(i) instanceof CompoundButton) {
                        CompoundButton button = (CompoundButton) optionContainer.getChildAt(i);
                        answers.set(i, button.isChecked());
                    } else {
                        // Other choice
                        CompoundButton checkBox = (CompoundButton) otherRow.getChildAt(0);
                        boolean c = checkBox.isChecked();

                        try {
                            // The other row also records whether it is checked, and its text is
                            // kept only while checked. Unchecking stores an empty "other_choice".
                            json.putBoolean("other_choice_checked", c);
                            if (c) {
                                json.put("other_choice", ((TextView) otherRow.getChildAt(1)).getText().toString());
                            } else {
                                json.put("other_choice", "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        answers.set(i, checkBox.isChecked());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // Dropdown mode: all answers are cleared and only the selected position is set, so
                // exactly one answer is true.
                for (int i = 0; i < answers.length(); i++) {
                    answers.set(i, false);
                }
                answers.set(spinner.getSelectedItemPosition(), true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.getJSONObject();
    }

    @Override
    public boolean validate() {
        TemplateFieldValidateUtil.Result result = validateField();
        if (result.isValidate()) {
            // A valid result clears the container background, and an invalid one paints the
            // invalid-choice drawable behind all options.
            optionContainer.setBackgroundDrawable(null);
        } else {
            optionContainer.setBackgroundResource(DrawableIds.invalid_choice_background);
        }
        setErrorTip(result.getMessage());

        return result.isValidate();
    }

    @Override
    public void setJSONObject(JsonData jsonData) {
        super.setJSONObject(jsonData);
        // Each call rebuilds from scratch: old options are removed and the spinner reference is
        // cleared, so the button path is used unless a dropdown is created again.
        optionContainer.removeAllViews();
        this.spinner = null;

        try {
            boolean allowOther = getJSONObject().optBoolean("allow_other_choice");
            JsonArray choiceList = getJSONObject().getJsonArray("choice_list");
            answers = getJSONObject().getJsonArray("result_list");
            boolean requiredDropDown = getJSONObject().optBoolean("dropdown_style");

            if (requiredDropDown) {
                // The last true answer becomes the initial selection; with none true, the first
                // item is selected.
                int selectedIndex = 0;
                List<String> spinnerItems = new ArrayList<>();
                for (int index = 0; index < choiceList.length(); index++) {
                    spinnerItems.add(choiceList.optString(index));
                    if (answers.optBoolean(index)) {
                        selectedIndex = index;
                    }
                }
                Spinner spinner = new Spinner(getContext(), Spinner.MODE_DIALOG);
                // The dialog-mode prompt reuses the field title.
                spinner.setPrompt(titleView.getText());
                this.spinner = spinner;
                if (readOnly) {
                    // 不可修改时，隐藏右侧下拉选项的按钮
                    spinner.setBackgroundDrawable(null);
                    spinner.setPadding(0, 0, 0, 0);
                }
                ArrayAdapter adapter = new ArrayAdapter(getContext(), LayoutIds.item_spinner_choice, spinnerItems);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Every selection syncs the answers and then validates and notifies.
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        getJSONObject();
                        validateAndNotify();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                optionContainer.addView(spinner);
                spinner.setSelection(selectedIndex);
                spinner.setEnabled(!readOnly);
                // Dropdown mode builds no buttons, so "allow_other_choice" has no effect here.
                return;
            }
            LayoutInflater inflater;
            if (isSingleChoice()) {
                inflater = LayoutInflater.from(getContext());
                List<RadioButton> radios = new ArrayList<>();
                for (int i = 0; i < choiceList.length(); i++) {
                    String choiceText = choiceList.getString(i);
                    boolean selected = answers.getBoolean(i);
                    RadioButton radioButton;
                    // With other answers allowed, the last choice becomes the other row, and its
                    // choice text serves as the placeholder instead of a label.
                    if (allowOther && (i == choiceList.length() - 1)) {
                        ViewGroup group = (ViewGroup) inflater.inflate(LayoutIds.item_radio_other, optionContainer, false);
                        otherRow = group;
                        radioButton = (RadioButton) otherRow.getChildAt(0);
                        radioButton.setChecked(selected);
                        ((TextView) otherRow.getChildAt(1)).setText(getJSONObject().optString("other_choice"));
                        TextView textView = (TextView) otherRow.getChildAt(1);
                        setPlaceholder(textView, "other_choice", choiceText);
                        optionContainer.addView(otherRow);
                        // The editing dialog is attached only when the field can be changed.
                        if (!readOnly) {
                            attachOtherListener();
                        }
                    } else {
                        radioButton = (RadioButton) inflater.inflate(LayoutIds.item_radio, optionContainer, false);
                        radioButton.setChecked(selected);
                        radioButton.setText(choiceText);
                        optionContainer.addView(radioButton);
                    }
                    // radios holds the buttons in choice order, so radios.get(i) pairs with answer
                    // i in the click handler.
                    radios.add(radioButton);
                    if (!readOnly) {
                        radioButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton radioButton = (RadioButton) v;
                                // For the other row, the clicked button's parent is the row, so
                                // the row's index is looked up instead. For example, with 4
                                // choices the other radio maps to index 3.
                                int index = optionContainer.indexOfChild(v.getParent() == otherRow ? otherRow : v);
                                // Everything is cleared, then the clicked choice is set to the
                                // opposite of its old value. Tapping the selected radio therefore
                                // leaves no choice selected.
                                boolean current = answers.optBoolean(index);
                                for (int i = 0; i < answers.length(); i++) {
                                    RadioButton radioButton1 = radios.get(i);
                                    try {
                                        answers.set(i, false);
                                        radioButton1.setChecked(false);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    answers.set(index, !current);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                radioButton.setChecked(!current);
                                getJSONObject();
                                validateAndNotify();
                            }
                        });
                    } else {
                        // Read-only radios keep their state but ignore taps.
                        radioButton.setClickable(false);
                    }
                }
            } else {
                inflater = LayoutInflater.from(getContext());
                for (int i = 0; i < choiceList.length(); i++) {
                    String c = choiceList.getString(i);
                    boolean selected = answers.getBoolean(i);
                    CheckBox checkBox;
                    CheckBox cb_selected;
                    if (allowOther && (i == choiceList.length() - 1)) {
                        ViewGroup group = (ViewGroup) inflater.inflate(LayoutIds.item_checkbox_other, optionContainer, false);
                        otherRow = group;
                        cb_selected = (CheckBox) otherRow.getChildAt(0);
                        cb_selected.setChecked(selected);
                        // The other checkbox only syncs and validates; its text is entered through
                        // attachOtherListener.
                        cb_selected.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                getJSONObject();
                                validateAndNotify();
                            }
                        });
                        ((TextView) otherRow.getChildAt(1)).setText(getJSONObject().optString("other_choice"));
                        TextView textView = (TextView) otherRow.getChildAt(1);
                        setPlaceholder(textView, "other_choice", c);
                        optionContainer.addView(otherRow);
                        if (!readOnly) {
                            attachOtherListener();
                        }
                    } else {
                        checkBox = (CheckBox) inflater.inflate(LayoutIds.item_checkbox, optionContainer, false);
                        cb_selected = checkBox;
                        checkBox.setChecked(selected);
                        checkBox.setText(c);
                        checkBox.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                getJSONObject();
                                validateAndNotify();
                            }
                        });
                        optionContainer.addView(checkBox);
                    }
                    // Read-only checkboxes keep their checked state but stop responding to taps.
                    cb_selected.setClickable(!readOnly);
                }
            }
            // Requests a redraw of the container after the options have been rebuilt.
            optionContainer.invalidate();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isFilled() {
        // Filled means the same as hasSelection: a selected dropdown item, a checked option, or a
        // checked other row whose text passes its check.
        return hasSelection();
    }
}
