/*
 * A date field that stores year, month and day as strings in its JSON and shows them in one of
 * three orders chosen by "format". Binding fills defaults, may fill today's date, and sets a click
 * handler that opens a date picker dialog. Confirming the dialog writes the picked date back, then
 * validates and notifies the delegate. The license scan can also set the date through setDate.
 */
package com.obmenia.template.component;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obmenia.template.LayoutIds;
import com.obmenia.template.ViewIds;
import com.obmenia.template.utils.TemplateFieldValidateUtil;
import com.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import json.JsonData;

public class DateView extends DLSupportView {
    public TextView dateText;
    private String dateFormat;

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout must be inflated before bindViews can find the shared title, error and hint
        // views.
        setContentView(LayoutIds.dateView);
        bindViews();

        dateText = findViewById(ViewIds.dateText);
    }

    /**
     * Starts at today. If "picker_init_date" parses as MM/dd/yyyy, such as "01/15/1990", that date
     * is used instead; a parse failure is logged and today is kept.
     */
    private Calendar getInitialCalendarForPicker() {
        Calendar calendar = Calendar.getInstance();
        String initialCalendarStr = getJSONObject().optString("picker_init_date");
        Date initial = null;
        if (!TextUtils.isEmpty(initialCalendarStr)) {
            try {
                initial = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).parse(initialCalendarStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (initial != null) {
            calendar.setTimeInMillis(initial.getTime());
        }

        return calendar;
    }

    private DatePicker createDatePicker() {
        return (DatePicker) LayoutInflater.from(getContext()).inflate(LayoutIds.datePicker, null);
    }

    /**
     * Counts as having a date when any one of the three parts reads as a non-zero int.
     */
    private boolean hasDate() {
        return getJSONObject().optInt("year") != 0
                || getJSONObject().optInt("month") != 0 || getJSONObject().optInt("day") != 0;
    }

    /**
     * With a date present, each part is rewritten as the string of its int value, and today's
     * matching part is used as the fallback. With no date, only the "today" default type fills the
     * parts, from today's date; months are stored starting at 1, so March is "3".
     */
    private void fillDefaultDate() throws Exception {
        Calendar c = Calendar.getInstance();
        if (hasDate()) {
            getJSONObject().putString("year", String.valueOf(getJSONObject().optInt("year", c.get(Calendar.YEAR))));
            getJSONObject().putString("month", String.valueOf(getJSONObject().optInt("month", c.get(Calendar.MONTH) + 1)));
            getJSONObject().putString("day", String.valueOf(getJSONObject().optInt("day", c.get(Calendar.DAY_OF_MONTH))));
        } else {
            String dateType = String.valueOf(getDefaultValueType());
            if (TextUtils.equals("today", dateType)) {
                getJSONObject().putString("year", String.valueOf(c.get(Calendar.YEAR)));
                getJSONObject().putString("month", String.valueOf(c.get(Calendar.MONTH) + 1));
                getJSONObject().putString("day", String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
            }
        }
    }

    /**
     * The label here is always month / day / year with spaced slashes, whatever the format
     * setting. Validation and notification run even when the JSON write fails.
     */
    public void setDate(String year, String month, String day) {
        String dateString = month + " / " + day + " / " + year;

        try {
            getJSONObject().putString("month", month);
            getJSONObject().putString("day", day);
            getJSONObject().putString("year", year);
            dateText.setText(dateString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        validateAndNotify();
    }

    private String getDefaultValueType() {
        return getJSONObject().optString("default_value_type");
    }

    private int getMaxAge() {
        return getJSONObject().optInt("max_age", 0);
    }

    private int getMinAge() {
        return getJSONObject().optInt("min_age", 0);
    }

    @Override
    protected void applyDefaults(@NonNull JsonData jsonObject) throws JSONException {
        for (String key : getKeys()) {
            if (!jsonObject.has(key)) {
                jsonObject.putString(key, jsonObject.optString("default_" + key));
            }
        }
    }

    @Override
    @NonNull
    protected List<String> getKeys() {
        return Arrays.asList("year", "month", "day");
    }

    @Override
    public boolean isFilled() {
        // Each of the three parts must be a non-empty string; a partial date counts as not filled.
        return !TextUtils.isEmpty(getJSONObject().optString("year"))
                && !TextUtils.isEmpty(getJSONObject().optString("month"))
                && !TextUtils.isEmpty(getJSONObject().optString("day"));
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    @Override
    public boolean validate() {
        TemplateFieldValidateUtil.Result result = validateField();
        if (result.isValidate()) {
            dateText.setBackgroundResource(getValidFieldBackgroundResource());
        } else {
            dateText.setBackgroundResource(getInvalidFieldBackgroundResource());
        }

        setErrorTip(result.getMessage());
        return result.isValidate();
    }

    @Override
    public void setJSONObject(JsonData jsonObject) {
        super.setJSONObject(jsonObject);

        try {
            // Format "0" is the default: "1" gives year/month/day, "2" gives day/month/year, and
            // any other value keeps the month/day/year label set just above. Example: year "1990",
            // month "7", day "4" with format "2" shows "4/7/1990".
            dateFormat = "0";
            if (getJSONObject().has("format"))
                dateFormat = getJSONObject().getString("format");
            fillDefaultDate();
            if (hasDate()) {
                dateText.setText(getJSONObject().getString("month") + "/" + getJSONObject().getString("day") + "/" + getJSONObject().getString("year"));
                // mm-dd-yyyy,y-m-d,d-m-y
                if ("0".equals(dateFormat)) {
                    dateText.setText(getJSONObject().getString("month") + "/" + getJSONObject().getString("day") + "/" + getJSONObject().getString("year"));
                } else if ("1".equals(dateFormat)) {
                    dateText.setText(getJSONObject().getString("year") + "/" + getJSONObject().getString("month") + "/" + getJSONObject().getString("day"));
                } else if ("2".equals(dateFormat)) {
                    dateText.setText(getJSONObject().getString("day") + "/" + getJSONObject().getString("month") + "/" + getJSONObject().getString("year"));
                }

            } else {
                dateText.setText("");
            }
            if (!readOnly) {
                // The whole view opens the picker when clicked, not only the date text.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar calendar = getInitialCalendarForPicker();
                        final int year = getJSONObject().optInt("year", calendar.get(Calendar.YEAR));
                        // DatePicker months start at zero, so the stored month is reduced by one
                        // here and increased by one again when the date is read back.
                        final int month = getJSONObject().optInt("month", calendar.get(Calendar.MONTH) + 1) - 1;
                        final int day = getJSONObject().optInt("day", calendar.get(Calendar.DAY_OF_MONTH));

                        DialogBuilder builder = new DialogBuilder(getContext());
                        builder.setTitle(titleView.getText());

                        final DatePicker picker = createDatePicker();
                        picker.setCalendarViewShown(false);

                        picker.init(year, month, day, null);

                        builder.setContentView(picker);
                        // Confirming stores the picked parts as strings and shows them with spaced
                        // slashes in the chosen order. Validation and notification run even if
                        // storing fails.
                        builder.setPositiveButton(null, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                try {
                                    int m = picker.getMonth() + 1;
                                    int d = picker.getDayOfMonth();
                                    int y = picker.getYear();
                                    String dateLabel = m + " / " + d + " / " + y;
                                    if ("0".equals(dateFormat)) {
                                        dateLabel = m + " / " + d + " / " + y;
                                    } else if ("1".equals(dateFormat)) {
                                        dateLabel = y + " / " + m + " / " + d;
                                    } else if ("2".equals(dateFormat)) {
                                        dateLabel = d + " / " + m + " / " + y;
                                    }
                                    getJSONObject().putString("month", String.valueOf(m));
                                    getJSONObject().putString("day", String.valueOf(d));
                                    getJSONObject().putString("year", String.valueOf(y));

                                    dateText.setText(dateLabel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                validateAndNotify();
                            }
                        });
                        // The dialog closes only through its buttons, so tapping outside it does
                        // not drop the selection.
                        builder.setCanceledOnTouchOutside(false);
                        builder.show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
