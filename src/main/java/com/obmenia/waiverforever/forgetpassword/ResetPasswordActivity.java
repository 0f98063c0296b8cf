/*
 * Lets a user request a password reset by email. onCreate picks a phone or tablet layout, binds
 * the email field and buttons, then fills in any email passed to start. Submissions from the
 * button or the keyboard pass a non-empty check and go to ResetPasswordPresenter. The presenter
 * reports back through showTip, the loading methods and onResetSuccess, which opens the success
 * screen and closes this one.
 */
package com.obmenia.waiverforever.forgetpassword;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.app.BaseActivity;
import com.obmenia.waiverforever.utils.DeviceUtil;
import com.obmenia.waiverforever.utils.ActivityLauncher;

import app.dialog.ProgressDialogHelper;
import resetpassword.ResetPasswordPresenter;
import resetpassword.ResetPasswordView;
import app.ui.ScreenOrientationUtil;

/**
 * 忘记密码
 */
public class ResetPasswordActivity extends BaseActivity implements ResetPasswordView {
    private ResetPasswordPresenter presenter;
    private EditText emailInput;
    private Button submitButton;
    private ProgressDialogHelper loadingHelper;
    private TextView tipView;

    /**
     * The email extra may be null; fillEmailFromIntent then leaves the field blank.
     */
    public static void start(@NonNull Context context,@Nullable String email) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        intent.putExtra("email", email);
        ActivityLauncher.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initNavigationBar looks up its views, and those views must
        // exist before fillEmailFromIntent writes into the field.
        setupContentView();
        loadingHelper = new ProgressDialogHelper(this);

        presenter = new ResetPasswordPresenter(this);
        initNavigationBar();
        fillEmailFromIntent();
    }


    private void initNavigationBar() {
        // Binds the form views and their listeners, then sets up the title bar.
        emailInput = (EditText) findViewById(R.id.et_email);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this::onSubmitClicked);
        tipView = (TextView) findViewById(R.id.tv_tip);

        findViewById(R.id.btn_contact_service).setOnClickListener(this::onContactClicked);
        setupTitleBar();
        setTitle(R.string.forget_password);
        emailInput.setOnEditorActionListener(this::onEditorAction);
        // Any edit clears the tip, so a message shown by showTip for an earlier attempt does not
        // linger.
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tipView.setText(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void fillEmailFromIntent() {
        String email = getIntent().getStringExtra("email");
        if(TextUtils.isEmpty(email)){
            return;
        }
        emailInput.setText(email);
        // Puts the cursor after the filled-in text so the user can keep typing at the end.
        emailInput.setSelection(email.length());

    }

    private void setupTitleBar() {
        setLeftText(null);
        // Tablets get extra top padding on the title bar.
        if (DeviceUtil.isTablet(this)) {
            int deviceTopPadding = getResources().getDimensionPixelOffset(R.dimen.title_bar_padding_top);
            setTopPadding(deviceTopPadding);
            refreshNavigationBar();
        }
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Submits on the Done action or on a key-up event; checking ACTION_UP means a key's down
        // event alone does not submit.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP)) {
            attemptReset();
            return true;
        }
        return false;
    }

    private void setupContentView() {
        if (DeviceUtil.isTablet(this)) {
            int layoutResId = R.layout.activity_reset_password_large;
            setContentView(layoutResId);
            // Tablets too small to count as large screens are locked to portrait; phones keep
            // their default orientation.
            if (!DeviceUtil.isLargeScreen(this)) {
                ScreenOrientationUtil.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return;
        }

        setContentView(R.layout.activity_reset_password);
    }


    private void attemptReset() {

        if (!validateEmail()) {
            return;
        }
        presenter.requestReset(emailInput.getText().toString().trim());
    }

    /**
     * Only checks that the trimmed text is non-empty: "   " fails, puts an error on the field and
     * focuses it, while any other text passes.
     */
    private boolean validateEmail() {
        String email = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(getString(R.string.toast_register_email_invalid));
            emailInput.requestFocus();
            return false;
        }
        return true;
    }


    private void onSubmitClicked(View view) {
        attemptReset();
    }
    @Override
    public void onResetSuccess(String mailOfBackup) {
        ResetPasswordSuccessActivity.start(this,mailOfBackup);
        finish();
    }
    private void onContactClicked(View view) {
        contactSupport();
    }

    public void contactSupport() {
        // Opens an email to the support address from resources via ActivityLauncher.
        ActivityLauncher.sendEmail(this, getString(R.string.support_email), null, null);
    }

    @Override
    public void showTip(String message) {
        tipView.setText(message);
    }

    @Override
    public void hideLoading() {
        loadingHelper.dismissProgress();
    }

    @Override
    public void showLoading() {
        loadingHelper.showProgress(getString(R.string.submitting));
    }

}
