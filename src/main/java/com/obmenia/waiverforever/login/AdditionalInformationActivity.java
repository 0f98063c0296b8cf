/*
 * Collects a name, phone, optional company and a multi-choice list of sources, in one of two modes
 * read from the mode extra. In mode 1 the activity returns the entries as JSON in an info result
 * extra to its caller, or an empty result on skip. In any other mode it sends them with
 * WaiverApi.updateAccountInfo and opens AppConsoleActivity on success or on skip. The source tags
 * are drawn by a TagFlowLayout adapter that reads and toggles the shared selectedSources list.
 * Submits, skips and validation errors are each sent as EventTracker events.
 */
package com.obmenia.waiverforever.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.app.BaseFragmentActivity;
import com.obmenia.waiverforever.bean.EmptyResponse;
import com.obmenia.waiverforever.utils.KeepField;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import app.ui.ToastUtils;
import app.ui.KeyboardUtils;
import app.ui.JsonParser;
import app.api.WaiverApi;
import app.report.EventTracker;
import app.dialog.ProgressDialogHelper;
import app.network.BaseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

public class AdditionalInformationActivity extends BaseFragmentActivity {

    /**
     * Replaced in initViews by the fixed-size list from R.array.sources_for_chosen; the tag
     * adapter reads it by position.
     */
    private List<String> sources = new ArrayList<>();
    /**
     * Holds the chosen source strings, not positions; this same list object is handed to
     * RegistrationInfo and to the API call.
     */
    private final List<String> selectedSources = new ArrayList<>();
    private EditText nameInput;
    private EditText phoneInput;
    private EditText companyInput;
    /**
     * 1 returns data to the caller; any other value saves to the server. It stays 0 when the extra
     * is absent.
     */
    private int mode = 0;
    private final ProgressDialogHelper progressDialog = new ProgressDialogHelper(this);

    /**
     * Checks name then phone, both trimmed, so whitespace-only input counts as empty. The first
     * empty field gets focus, a FORM_ERROR event and a toast; company is optional.
     */
    private boolean validateRequiredFields() {

        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            nameInput.requestFocus();
            trackFormError("REQUIRED_FIELD_ERROR");
            ToastUtils.showShort(R.string.toast_register_name_empty);
            return false;
        }

        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            phoneInput.requestFocus();
            trackFormError("REQUIRED_FIELD_ERROR");
            ToastUtils.showShort(R.string.toast_register_phone_empty);
            return false;
        }

        return true;
    }

    /**
     * Selected tags are filled with the primary dark color, while unselected ones get only a
     * stroke of it, both with the same corner radius. A new drawable is built on each call, so no
     * two tag views share one.
     */
    private Drawable selectedTagBackground() {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(getResources().getColor(R.color.colorPrimaryDark));
        gd.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.register_from_item_radius));
        return gd;
    }

    private Drawable unselectedTagBackground() {
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(getResources().getDimensionPixelOffset(R.dimen.register_from_item_stoke_width),
                getResources().getColor(R.color.colorPrimaryDark));
        gd.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.register_from_item_radius));
        return gd;
    }

    @Override
    protected boolean isKeyboardAutoHideEnabled() {
        return true;
    }

    private void navigateToConsole() {
        startActivity(new Intent(this, AppConsoleActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_information);
        // Read before initViews, which uses mode to pick the submit button's label.
        this.mode = getIntent().getIntExtra("mode", 0);
        initViews();
        (new EventTracker("ADDITIONAL_INFO_PV")).send();
    }

    private void setupTitleBar() {
        setLeftBtnText2(null);
        setLeftBtnVisibility2(View.GONE);
        setRightBtnText2(getString(R.string.skip));
    }

    private void initViews() {
        setupTitleBar();
        nameInput = (EditText) findViewById(R.id.et_full_name);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        companyInput = (EditText) findViewById(R.id.et_company_name);
        // Only the phone and company fields submit from the keyboard; the name field has no
        // listener.
        phoneInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        companyInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        Button submitButton = (Button) findViewById(R.id.btn_submit);

        if (mode == 1) {
            submitButton.setText(R.string.button_submit);
        } else {
            submitButton.setText(R.string.done);
        }


        submitButton.setOnClickListener((v) -> onSubmitClicked(v));
        ((TextView) findViewById(R.id.tv_tip)).setText(Html.fromHtml(getString(R.string.terms_service_tip, getString(R.string.terms_url))));
        ((TextView) findViewById(R.id.tv_tip)).setMovementMethod(LinkMovementMethod.getInstance());

        // Arrays.asList gives a fixed-size list. The anonymous adapter below reads this field each
        // time it is called, so it sees this assignment.
        sources = Arrays.asList(getResources().getStringArray(R.array.sources_for_chosen));
        ((TagFlowLayout) findViewById(R.id.tfl_sources)).setAdapter(new TagAdapter<String>(sources) {
            // Toggles the tapped source and redraws the tags
            @Override
            public void onSelected(int position, View view) {
                String tag = sources.get(position);
                // Selection is kept by value, so two identical strings in the array would toggle
                // together.
                if (selectedSources.contains(tag)) {
                    selectedSources.remove(tag);
                } else {
                    selectedSources.add(tag);
                }
                notifyDataChanged();
            }

            @Override
            public View getView(FlowLayout parent, int position, String t) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_register_from, parent, false);
                TextView titleView = (TextView) view.findViewById(R.id.tv_title);
                titleView.setText(t);
                // Each redraw looks the tag's text up in selectedSources, which is why onSelected
                // only edits that list and asks for a redraw.
                if (selectedSources.contains(t)) {
                    titleView.setTextColor(Color.WHITE);
                    titleView.setBackgroundDrawable(selectedTagBackground());
                } else {
                    titleView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    titleView.setBackgroundDrawable(unselectedTagBackground());
                }
                return view;
            }
        });
    }

    private void onSubmitClicked(View v) {
        submitInfo();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Submits on the Done action or on any key-up event from the field, so a hardware Enter
        // also submits; other actions return false and are left to the system.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getAction() == KeyEvent.ACTION_UP)) {
            submitInfo();
            return true;
        }

        return false;
    }

    private void submitInfo() {
        (new EventTracker("ADDITIONAL_INFO_DO_SAVE")).send();

        if (!validateRequiredFields()) {
            return;
        }
        RegistrationInfo info = new RegistrationInfo();
        info.fullName = nameInput.getText().toString().trim();
        info.phone = phoneInput.getText().toString().trim();
        info.company = companyInput.getText().toString().trim();
        info.selectedSources = selectedSources;
        KeyboardUtils.hideKeyboard(this, getWindow().getDecorView().getWindowToken());
        // Mode 1 serializes the info with JsonParser into the info extra and finishes with
        // RESULT_OK without calling the server.
        if (mode == 1) {
            Intent data = new Intent();
            String json = JsonParser.toJson(info);
            data.putExtra("info", json);
            setResult(RESULT_OK, data);
            finish();
        } else {
            // onFinished dismisses this dialog. On error only a toast is shown, and the user stays
            // on this screen to resubmit.
            progressDialog.showProgressCancelable(getResources().getString(R.string.tip_saving_account_info), false);
            WaiverApi.updateAccountInfo(info.fullName, info.phone, info.company, info.selectedSources,
                    new BaseCallback<EmptyResponse>() {

                        @Override
                        public void onSuccess(@NonNull Call<EmptyResponse> call, @NonNull EmptyResponse response) {
                            (new EventTracker("ADDITIONAL_INFO_DO_SAVE_SUCCESS")).send();
                            ToastUtils.showShort(R.string.tip_save_account_info_success);
                            navigateToConsole();
                        }

                        @Override
                        public void onError(@NonNull Call<EmptyResponse> call, @NonNull ErrorInfo error) {
                            ToastUtils.showShort(R.string.tip_save_account_info_failed);
                        }

                        @Override
                        public void onFinished() {
                            progressDialog.dismissProgress();
                        }
                    });
        }


    }

    @Override
    public void onRightAction() {
        super.onRightAction();
        onSkipClicked();
    }

    /**
     * In mode 1 a skip still returns RESULT_OK, but with no info extra; that is what separates it
     * from a submit.
     */
    private void onSkipClicked() {
        trackSkip();
        if (mode == 1) {
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        } else {
            navigateToConsole();
        }
    }

    private void trackFormError(@NonNull String errorType) {
        new EventTracker("FORM_ERROR").put("error_type", errorType).put("path", "signup").send();
    }

    private void trackSkip() {
        new EventTracker("SKIP_MORE_INFO").put("path", "signup").send();
    }

    /**
     * Its public fields are read by JsonParser.toJson in mode 1, and passed one by one to the API
     * call otherwise.
     */
    @KeepField
    public static class RegistrationInfo {

        public String company;
        public String fullName;
        public String phone;
        public List<String> selectedSources;
    }
}
