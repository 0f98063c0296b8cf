/*
 * Holds one free-text answer that can be typed in a dialog or filled from a barcode scan. Typed
 * and scanned values are wrapped in the configured prefix and suffix before being stored under
 * "answer", and the dialog strips them again so only the middle part is edited. Each scan is
 * started with a fresh requestId, and its result comes back as a local broadcast that the
 * receiver, registered while attached, matches against that id. updateScanButton decides which
 * scan button, if any, is shown.
 */
package com.obmenia.template.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ui.AppContext;
import app.template.BarcodeScanLauncher;
import com.obmenia.barcodereader.ScanDelegateActivity;
import com.obmenia.barcodereader.model.ScanResult;
import com.obmenia.template.DrawableIds;
import com.obmenia.template.LayoutIds;
import com.obmenia.template.StringIds;
import com.obmenia.template.ViewIds;
import com.obmenia.template.utils.TemplateFieldValidateUtil;
import com.obmenia.waiverforever.utils.SharedPrefUtils;
import com.json.JSONException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Arrays;
import java.util.List;

import json.JsonData;

public class AnswerView extends DLSupportView {
    private TextView answerText;
    private ImageView scanIcon;

    private Context context;
    private BroadcastReceiver receiver;
    /**
     * Token for the latest scan; results carrying any other id are ignored, and it stays null
     * until a scan starts.
     */
    private String requestId;
    /**
     * Copied from config in setJSONObject for the scan receiver, which wraps scanned data with
     * them.
     */
    private String prefixText;
    private String suffixText;

    public AnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setContentView(LayoutIds.viewAnswer);
        bindViews();
        answerText = findViewById(ViewIds.answerText);
        scanIcon = findViewById(ViewIds.scanIcon);
    }

    private void startScan(View v) {
        // The elapsed-realtime timestamp serves as a per-scan token; it is sent with the scan
        // request and compared in onReceive.
        requestId = String.valueOf(SystemClock.elapsedRealtime());
        ScanDelegateActivity.start(getContext(), 7, v.getResources().getString(StringIds.scanTitle), requestId);
    }

    @Override
    protected void applyDefaults(@NonNull JsonData config) throws JSONException {
        if (!config.has("answer")) {
            config.put("answer", config.optString("default_value"));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check keeps a re-attach from registering a second receiver;
        // onDetachedFromWindow clears it again.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (requestId == null || !requestId.equals(intent.getStringExtra("requestId"))) {
                        return;
                    }
                    boolean success = intent.getBooleanExtra("success", false);
                    // A broadcast whose success flag is false or absent is ignored and leaves the
                    // answer unchanged.
                    if (success) {
                        try {
                            ScanResult scanResult = (ScanResult) intent.getSerializableExtra("data");
                            // An empty scan stores null and shows an empty label; a non-empty one
                            // becomes prefix + data + suffix, e.g. "ID-" + "42" + "#" gives
                            // "ID-42#".
                            String newAnswer = null;
                            if (!TextUtils.isEmpty(scanResult.rawData)) {
                                newAnswer = prefixText + scanResult.rawData + suffixText;
                            }
                            getJSONObject().put("answer", newAnswer);
                            answerText.setText(newAnswer);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        validateAndNotify();
                    }
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("com.obmenia.waiverforever.action.scan_result"));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (receiver != null) {
            // LocalBroadcastManager keeps one instance per application, so the application context
            // reaches the same manager that took the registration.
            LocalBroadcastManager.getInstance(AppContext.getApplication()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public boolean validate() {
        TemplateFieldValidateUtil.Result result = validateField();
        if (result.isValidate()) {
            answerText.setBackgroundResource(getValidFieldBackgroundResource());
        } else {
            answerText.setBackgroundResource(getInvalidFieldBackgroundResource());
        }
        setErrorTip(result.getMessage());
        return result.isValidate();
    }

    /**
     * Stores the given text as it is, without adding prefix or suffix, then revalidates.
     */
    public void setAnswer(String answer) {
        answerText.setText(answer);
        try {
            getJSONObject().put("answer", answer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        validateAndNotify();
    }

    @Override
    public void setJSONObject(JsonData data) {
        super.setJSONObject(data);
        try {
            // Read once per call and captured by the listener; the multi-line dialog shows no
            // prefix or suffix labels.
            boolean allowMultipleLine = data.optBoolean("allow_multiple_line");

            String answer = getJSONObject().getString("answer");
            answerText.setText(answer);

            String prefix = data.optString("prefix_text");
            String suffix = data.optString("suffix_text");

            prefixText = prefix;
            suffixText = suffix;

            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    View content = LayoutInflater.from(context).inflate(allowMultipleLine ? LayoutIds.dialogAnswerMultiline : LayoutIds.dialogAnswer, null);
                    EditText answerEdit = content.findViewById(ViewIds.answerEdit);
                    setHint(answerEdit, getResources().getString(StringIds.answer));
                    if (!allowMultipleLine) {
                        TextView startText = content.findViewById(ViewIds.prefixText);
                        startText.setText(prefix);
                        TextView lastText = content.findViewById(ViewIds.suffixText);
                        lastText.setText(suffix);
                    }

                    // strip the prefix and suffix so only the entered part is edited
                    CharSequence text = answerText.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        // Worked example with prefix "ID-" and suffix "#": "ID-42#" gives
                        // startIndex 3 and endIndex 5 (the last "#"), so the edit shows "42". Text
                        // that does not start with the prefix keeps startIndex 0.
                        int startIndex = !TextUtils.isEmpty(prefix) && text.toString().startsWith(prefix) ? prefix.length() : 0;
                        // An empty suffix gives 0 here, which the next line turns into the full
                        // length.
                        int endIndex = !TextUtils.isEmpty(suffix) ? text.toString().lastIndexOf(suffix) : 0;
                        // A suffix that is not found (-1), that sits at index 0, or that starts
                        // inside the prefix leaves the end at the full text length.
                        endIndex = endIndex > 0 && endIndex >= startIndex ? endIndex : text.length();
                        text = text.toString().substring(startIndex, endIndex);
                    }
                    answerEdit.setText(text);

                    DialogBuilder dialogBuilder = new DialogBuilder(context);
                    dialogBuilder.setTitle(titleView.getText());
                    dialogBuilder.setContentView(content);
                    dialogBuilder.setPositiveButton(StringIds.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The typed text is trimmed and wrapped only when non-empty, so
                            // clearing the field stores an empty answer without prefix or suffix,
                            // while " 42 " becomes "ID-42#".
                            String s = answerEdit.getText().toString().trim();
                            try {
                                if (!TextUtils.isEmpty(s)) {
                                    s = prefix + s + suffix;
                                }
                                getJSONObject().put("answer", s);
                                answerText.setText(s);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            validateAndNotify();
                        }
                    });
                    dialogBuilder.setCanceledOnTouchOutside(false);
                    dialogBuilder.show();
                    answerEdit.requestFocus();
                }
            };

            // Read-only views get no click listener, so the dialog never opens.
            if (!readOnly) {
                setOnClickListener(clickListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateScanButton() {
        if (readOnly) {
            contentFrame.setVisibility(GONE);
            return;
        }
        if (shouldShowScan()) {
            contentFrame.setVisibility(VISIBLE);
            scanIcon.setImageResource(DrawableIds.launchIcon);
            contentFrame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BarcodeScanLauncher.launch(AnswerView.this);
                }
            });
        } else if (SharedPrefUtils.getBoolean(AppContext.getApplication(), "scan_barcode", true)) {
            contentFrame.setVisibility(VISIBLE);
            scanIcon.setImageResource(DrawableIds.scanIcon);
            // Each press starts a new scan with a new requestId, so only the latest scan's result
            // is applied.
            contentFrame.setOnClickListener(v -> startScan(v));
        } else {
            contentFrame.setVisibility(GONE);
        }
    }

    @Override
    public boolean isFilled() {
        // Checks the stored JSON value, not the label.
        return !TextUtils.isEmpty(getJSONObject().optString("answer"));
    }

    @NonNull
    @Override
    protected List<String> getKeys() {
        return Arrays.asList("answer");
    }

    @NonNull
    public String getTitle() {
        return titleView.getText().toString();
    }
}
