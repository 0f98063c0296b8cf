/*
 * Shows a postal address as six read-only text fields and edits them together in one dialog.
 * setJSONObject copies the bound JSON values into the text views and, unless readOnly, makes the
 * whole view and each field open showEditDialog. Confirming the dialog writes all six values back
 * into the same JSON object and the text views, then revalidates. validate and isFilled read that
 * JSON. The layouts for both the view and the dialog depend on whether the current locale is
 * Chinese.
 */
package com.obmenia.template.component;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ui.LocaleManager;
import com.obmenia.template.LayoutIds;
import com.obmenia.template.StringIds;
import com.obmenia.template.ViewIds;
import com.obmenia.template.utils.TemplateFieldValidateUtil;
import com.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import json.JsonData;

public class AddressView extends DLSupportView {
    private final Context context;

    public TextView countryText;
    public TextView firstLineText;
    public TextView secondLineText;
    public TextView cityText;
    public TextView stateText;
    public TextView zipcodeText;

    /**
     * Set only in the constructor, so a later locale change does not swap the view or dialog
     * layout.
     */
    private boolean englishLocale;

    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // every locale other than Chinese uses the international address layout
        englishLocale = !TextUtils.equals(Locale.CHINESE.getLanguage(), LocaleManager.instance.getLocale().getLanguage());
        setContentView(englishLocale ?
                LayoutIds.viewAddress : LayoutIds.viewAddressZh);
        bindViews();
        countryText = findViewById(ViewIds.countryText);
        firstLineText = findViewById(ViewIds.firstLineText);
        secondLineText = findViewById(ViewIds.secondLineText);
        cityText = findViewById(ViewIds.cityText);
        stateText = findViewById(ViewIds.stateText);
        zipcodeText = findViewById(ViewIds.zipcodeText);
    }

    /**
     * Walks the tree depth-first in child order, so the list order matches layout order and its
     * first entry is the first visible field. An EditText counts only if its own visibility is
     * VISIBLE, while descent into a ViewGroup depends only on its type.
     */
    private void collectEditTexts(List<EditText> list, ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child instanceof EditText) {
                list.add((EditText) child);
            } else if (child instanceof ViewGroup) {
                collectEditTexts(list, (ViewGroup) child);
            }
        }
    }

    /**
     * Returns the invalid-field background when the validator listed this key as failing, else the
     * valid one; e.g. failing keys [city] give the error background for "city" and the normal one
     * for "state".
     */
    private int pickBackground(TemplateFieldValidateUtil.Result result, String key) {
        int bgRes = getValidFieldBackgroundResource();
        int errBgRes = getInvalidFieldBackgroundResource();
        if (result.getKeys().contains(key)) {
            bgRes = errBgRes;
        }
        return bgRes;
    }

    /**
     * countryVisible is the show_country flag captured in setJSONObject; clickView decides which
     * edit field gets focus after the dialog opens.
     */
    private void showEditDialog(boolean countryVisible, View clickView) {

        View contentView = LayoutInflater.from(context).inflate(englishLocale ? LayoutIds.dialogAddress : LayoutIds.dialogAddressZh, null);

        EditText countryEdit = contentView.findViewById(ViewIds.countryEdit);
        CharSequence country = countryText.getText();
        countryEdit.setText(country);
        setPlaceholder(countryEdit, "country", getResources().getString(StringIds.country));
        // Hiding the country box must happen before collectEditTexts below, so that a hidden
        // country box is left out of the focus search.
        countryEdit.setVisibility(countryVisible ? View.VISIBLE : View.GONE);

        EditText firstLineEdit = contentView.findViewById(ViewIds.firstLineEdit);
        setPlaceholder(firstLineEdit, "first_line", getResources().getString(StringIds.firstLine));

        CharSequence firstLine = firstLineText.getText();
        firstLineEdit.setText(firstLine);

        EditText secondLineEdit = contentView.findViewById(ViewIds.secondLineEdit);
        setPlaceholder(secondLineEdit, "second_line", getResources().getString(StringIds.secondLine));

        CharSequence secondLine = secondLineText.getText();
        secondLineEdit.setText(secondLine);

        EditText cityEdit = contentView.findViewById(ViewIds.cityEdit);
        setPlaceholder(cityEdit, "city", getResources().getString(StringIds.city));

        CharSequence city = cityText.getText();
        cityEdit.setText(city);

        EditText stateEdit = contentView.findViewById(ViewIds.stateEdit);
        setPlaceholder(stateEdit, "state", getResources().getString(StringIds.state));
        CharSequence state = stateText.getText();
        stateEdit.setText(state);


        EditText zipcodeEdit = contentView.findViewById(ViewIds.zipcodeEdit);
        setPlaceholder(zipcodeEdit, "zipcode", getResources().getString(StringIds.zipcode));
        CharSequence zipcode = zipcodeText.getText();
        zipcodeEdit.setText(zipcode);

        List<EditText> allEditTexts = new ArrayList<>();
        collectEditTexts(allEditTexts, (ViewGroup) contentView);

        DialogBuilder dialogBuilder = new DialogBuilder(context);
        dialogBuilder.setTitle(titleView.getText());
        dialogBuilder.setContentView(contentView);
        dialogBuilder.setPositiveButton(StringIds.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The country value is written even when its field is hidden; it then still holds
                // the text prefilled from countryText, so the stored country is kept.
                String country = countryEdit.getText().toString();
                String firstLine = firstLineEdit.getText().toString();
                String secondLine = secondLineEdit.getText().toString();
                String city = cityEdit.getText().toString();
                String state = stateEdit.getText().toString();
                String zipcode = zipcodeEdit.getText().toString();

                // All puts run before any text view changes, so a JSONException part way through
                // leaves the labels showing the old values while earlier keys have already changed
                // in the JSON.
                try {
                    getJSONObject().put("country", country);
                    getJSONObject().put("first_line", firstLine);
                    getJSONObject().put("second_line", secondLine);
                    getJSONObject().put("city", city);
                    getJSONObject().put("state", state);
                    getJSONObject().put("zipcode", zipcode);

                    countryText.setText(country);
                    firstLineText.setText(firstLine);
                    secondLineText.setText(secondLine);
                    cityText.setText(city);
                    stateText.setText(state);
                    zipcodeText.setText(zipcode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sits after the try block, so revalidation happens even if a put failed.
                validateAndNotify();
            }
        });
        // The dialog edits copies of the values; nothing is stored unless the confirm handler
        // runs.
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.show();
        //focus
        if (clickView == countryText) {
            countryEdit.requestFocus();
        } else if (clickView == firstLineText) {
            firstLineEdit.requestFocus();
        } else if (clickView == secondLineText) {
            secondLineEdit.requestFocus();
        } else if (clickView == stateText) {
            stateEdit.requestFocus();
        } else if (clickView == cityText) {
            cityEdit.requestFocus();
        } else if (clickView == zipcodeText) {
            zipcodeEdit.requestFocus();
        } else {
            // focus the first empty field, or the end of the first field when all are filled
            boolean found = false;
            for (EditText editText : allEditTexts) {
                if (editText.length() < 1) {
                    editText.requestFocus();
                    found = true;
                    break;
                }
            }
            // allEditTexts must hold at least one visible field here, since get(0) is read.
            if (!found) {
                EditText editText = allEditTexts.get(0);
                editText.requestFocus();
                editText.setSelection(editText.length());
            }
        }
    }

    @Override
    protected void applyDefaults(@NonNull JsonData config) throws JSONException {
        for (String key : getKeys()) {
            if (!config.has(key)) {
                config.put(key, config.optString("default_" + key));
            }
        }
    }

    @Override
    public boolean isFilled() {
        return !TextUtils.isEmpty(getJSONObject().optString("first_line")) &&
                !TextUtils.isEmpty(getJSONObject().optString("city")) &&
                !TextUtils.isEmpty(getJSONObject().optString("state")) &&
                !TextUtils.isEmpty(getJSONObject().optString("zipcode")) &&
                (!getJSONObject().optBoolean("show_country") ||
                        !TextUtils.isEmpty(getJSONObject().optString("country")));
    }

    @Override
    public boolean validate() {
        // Validation rules come from TemplateFieldValidateUtil comparing jsonCopy with the live
        // JSON; each field's background is then chosen from the returned list of failing keys.
        TemplateFieldValidateUtil.Result result = TemplateFieldValidateUtil.validate(jsonCopy, getJSONObject());
        countryText.setBackgroundResource(pickBackground(result, "country"));
        firstLineText.setBackgroundResource(pickBackground(result, "first_line"));
        // The second line always gets the valid background, whatever the result says about it.
        secondLineText.setBackgroundResource(getValidFieldBackgroundResource());
        cityText.setBackgroundResource(pickBackground(result, "city"));
        stateText.setBackgroundResource(pickBackground(result, "state"));
        zipcodeText.setBackgroundResource(pickBackground(result, "zipcode"));
        setErrorTip(result.getMessage());
        // The tip message and the return value come from the same result, so the highlights and
        // the boolean agree.
        return result.isValidate();
    }

    @Override
    public void setJSONObject(JsonData data) {
        super.setJSONObject(data);
        try {
            // Read from the new data and captured by the click listener below, so the dialog's
            // country box follows show_country as of this call.
            boolean countryVisible = data.optBoolean("show_country");
            countryText.setVisibility(countryVisible ? VISIBLE : GONE);
            // Any JSONException from these reads jumps to the catch, leaving later fields unset
            // and no click listeners attached.
            String country = getJSONObject().getString("country");
            countryText.setText(country);

            String firstLine = getJSONObject().getString("first_line");
            firstLineText.setText(firstLine);

            String secondLine = getJSONObject().getString("second_line");
            secondLineText.setText(secondLine);

            String city = getJSONObject().getString("city");
            cityText.setText(city);

            String state = getJSONObject().getString("state");
            stateText.setText(state);

            String zipcode = getJSONObject().getString("zipcode");
            zipcodeText.setText(zipcode);

            // One listener serves the container and every field; the clicked view is passed on so
            // the dialog can focus the matching edit.
            OnClickListener clickListener = v -> showEditDialog(countryVisible, v);
            // In readOnly mode no listener is attached, so nothing opens the edit dialog.
            if (!readOnly) {
                setOnClickListener(clickListener);
                countryText.setOnClickListener(clickListener);
                firstLineText.setOnClickListener(clickListener);
                secondLineText.setOnClickListener(clickListener);
                cityText.setOnClickListener(clickListener);
                stateText.setOnClickListener(clickListener);
                zipcodeText.setOnClickListener(clickListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @NonNull
    @Override
    protected List<String> getKeys() {
        // The six JSON keys this view reads and writes; applyDefaults fills any of them that
        // config lacks.
        return Arrays.asList("first_line", "city", "state", "zipcode", "country", "second_line");
    }
}
