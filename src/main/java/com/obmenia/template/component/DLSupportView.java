/*
 * Base for fields that can be filled from a scanned driver's license. setContentView must be
 * called with the subclass layout before any JSON is bound, because updateScanButton uses the scan
 * frame found there. After each bind, the scan button shows only when scanning is enabled and the
 * field type and title match a license value. fillField copies scanned values into name, date,
 * address and answer fields.
 */
package com.obmenia.template.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obmenia.template.ViewIds;
import com.obmenia.waiverforever.utils.SharedPrefUtils;
import com.json.JSONException;

import user.CurrentUser;
import app.ui.AppContext;
import json.JsonData;
import app.document.ScannedData;
import app.template.BarcodeScanLauncher;

import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

public abstract class DLSupportView extends BaseView {
    protected FrameLayout contentFrame;

    public DLSupportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Fills a field from scanned license data; each kind of value is filled only once per scan.
    public static void fillField(BaseView field, ScannedData dlResult, Set<String> filledKeys) {
        if (field instanceof NameView) {
            if (filledKeys.contains("name")) {
                return;
            }
            filledKeys.add("name");
            NameView nameView = (NameView) field;
            nameView.setName(dlResult.firstName, dlResult.middleName, dlResult.lastName);
        } else if (field instanceof DateView) {
            DateView dateView = (DateView) field;
            // Matching uses the title text as displayed, lowercased, so decorations such as a
            // colon or an asterisk do not stop the substring checks.
            String title = dateView.getTitleTextView().getText().toString().toLowerCase(Locale.ROOT);
            // Birth-date wording is checked first, so a title that also contains "exp" is treated
            // as a birth date.
            if (title.contains("date of birth") || title.contains("birth date") || title.contains("dob") || title.contains("d.o.b")) {
                if (filledKeys.contains("birth")) {
                    return;
                }
                filledKeys.add("birth");
                // No birth date read leaves the field as it was.
                if (dlResult.birthYear != null) {
                    dateView.setDate(dlResult.birthYear, dlResult.birthMonth, dlResult.birthDay);
                }
            } else if (title.contains("exp")) {
                if (filledKeys.contains("license-exp")) {
                    return;
                }
                filledKeys.add("license-exp");
                if (dlResult.expirationDate > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(dlResult.expirationDate);
                    // Calendar months start at zero, so January comes out as "1".
                    dateView.setDate(String.valueOf(calendar.get(Calendar.YEAR)), String.valueOf(calendar.get(Calendar.MONTH) + 1), String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                }
            }
        } else if (field instanceof AddressView) {
            if (filledKeys.contains("address")) {
                return;
            }
            filledKeys.add("address");
            AddressView addressView = (AddressView) field;
            try {
                // The JSON and the visible text fields are both updated, and then validation runs
                // and the delegate is notified once.
                addressView.getJSONObject().putString("first_line", dlResult.addressLine1);
                addressView.getJSONObject().putString("second_line", dlResult.addressLine2);
                addressView.getJSONObject().putString("city", dlResult.city);
                addressView.getJSONObject().putString("state", dlResult.state);
                addressView.getJSONObject().putString("zipcode", dlResult.zipcode);

                addressView.firstLineText.setText(dlResult.addressLine1);
                addressView.secondLineText.setText(dlResult.addressLine2);
                addressView.cityText.setText(dlResult.city);
                addressView.stateText.setText(dlResult.state);
                addressView.zipcodeText.setText(dlResult.zipcode);

                addressView.validateAndNotify();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (field instanceof AnswerView) {
            if (filledKeys.contains("licenseNumber")) {
                return;
            }
            filledKeys.add("licenseNumber");
            AnswerView answerView = (AnswerView) field;
            answerView.setAnswer(dlResult.licenseNumber);
        }
    }

    private boolean isScanEnabled() {
        // Scanning needs both user support and the "scan_id" preference, which is on unless it has
        // been set to false.
        if (!CurrentUser.Companion.getInstance().isScanSupported()) {
            return false;
        }

        boolean scan = SharedPrefUtils.getBoolean(AppContext.getApplication(), "scan_id", true);
        return scan;
    }

    public boolean shouldShowScan() {
        if (!isScanEnabled()) {
            return false;
        }

        // Name and address fields show the scan button for any title.
        if (this instanceof NameView || this instanceof AddressView) {
            return true;
        }

        JsonData jsonData = getJSONObject();
        String title = jsonData == null ? null : jsonData.optString("title_text");
        if (TextUtils.isEmpty(title)) {
            return false;
        }

        title = title.toLowerCase(Locale.ROOT);

        if (this instanceof DateView) {
            if (title.contains("date of birth") || title.contains("birth date") || title.contains("dob") || title.contains("d.o.b")) {
                return true;
            }
        }

        // License number and expiry fields need both "driver" and "license" in the title. Example:
        // an AnswerView titled "Driver's License #" returns true, while a DateView with that title
        // returns false because it has no "exp".
        if (title.contains("driver") && title.contains("license")) {
            if (this instanceof DateView) {
                return title.contains("exp");
            } else if (this instanceof AnswerView) {
                return title.contains("number") || title.contains("#");
            }
        }
        return false;
    }

    public void setContentView(int layoutRes) {
        LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
        // The scan frame must exist in the inflated layout, because updateScanButton uses it
        // without a null check.
        contentFrame = findViewById(ViewIds.scanButton);
        contentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BarcodeScanLauncher.launch(DLSupportView.this);
            }
        });
    }

    @Override
    public void setJSONObject(JsonData jsonObject) {
        super.setJSONObject(jsonObject);
        updateScanButton();
    }

    public void updateScanButton() {
        // Read-only fields never show the scan button, whatever their title.
        if (readOnly) {
            contentFrame.setVisibility(View.GONE);
        } else {
            contentFrame.setVisibility(shouldShowScan() ? View.VISIBLE : View.GONE);
        }
    }
}
