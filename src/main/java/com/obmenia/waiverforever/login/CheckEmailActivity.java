/*
 * Asks for an email and sends it to WaiverApi.checkEmailRegistered. It then opens the login screen
 * for a registered address or the registration screen otherwise, finishing itself either way.
 * onCreate picks a tablet or phone layout before any view is looked up, and start builds the
 * launch intent carrying the email to prefill. The input is checked only for emptiness, and a
 * progress dialog covers the request until onFinished.
 */
package com.obmenia.waiverforever.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.app.BaseActivity;
import com.obmenia.waiverforever.bean.CheckEmailRegisteredResponse;
import com.obmenia.waiverforever.utils.ActivityLauncher;
import com.obmenia.waiverforever.utils.DeviceUtil;

import app.ui.ToastUtils;
import app.ui.ScreenOrientationUtil;
import app.api.WaiverApi;
import app.dialog.ProgressDialogHelper;
import app.network.BaseCallback;

import retrofit2.Call;

public class CheckEmailActivity extends BaseActivity {

    private EditText emailInput;
    private ProgressDialogHelper progressDialog;
    private TextView errorTip;

    @Override
    protected boolean isKeyboardAutoHideEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContentView();
        initNavigationBar();
    }

    private void setupContentView() {
        // Tablets use the large layout, and a tablet that is not a large screen is locked to
        // portrait; phones keep the default orientation.
        if (DeviceUtil.isTablet(this)) {
            setContentView(R.layout.activity_check_email_large);
            if (!DeviceUtil.isLargeScreen(this)) {
                ScreenOrientationUtil.setOrientation(CheckEmailActivity.this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setContentView(R.layout.activity_check_email);
        }
    }

    /**
     * Besides the title bar, this binds the views, the Next button and the keyboard action. It
     * must run after setupContentView so findViewById searches the chosen layout.
     */
    private void initNavigationBar() {
        emailInput = (EditText) findViewById(R.id.et_email);
        errorTip = (TextView) findViewById(R.id.tv_error_tip);
        findViewById(R.id.btn_next).setOnClickListener((v) -> onNextClicked(v));
        setupTitleBar();
        progressDialog = new ProgressDialogHelper(this);
        emailInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        // A null email extra leaves the field empty; the cursor is moved to the end of any
        // prefilled text.
        emailInput.setText(getIntent().getStringExtra("email"));
        emailInput.setSelection(emailInput.length());
        emailInput.requestFocus();
    }

    private void setupTitleBar() {
        setLeftText(null);
        if (DeviceUtil.isTablet(this)) {
            // Only tablets add top padding to the title bar and redraw it.
            setTopPadding(getResources().getDimensionPixelOffset(R.dimen.title_bar_padding_top));
            refreshNavigationBar();
        }
    }

    private void onNextClicked(View v) {
        submitEmail();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done action or any key-up event from the field submits; anything else returns false
        // so the system handles it.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getAction() == KeyEvent.ACTION_UP)) {
            submitEmail();
            return true;
        }

        return false;
    }

    private void submitEmail() {
        if (!validateEmail()) return;
        progressDialog.showProgress(getString(R.string.check_if_email_exited));
        // The text is sent untrimmed, since validateEmail only checks for emptiness.
        WaiverApi.checkEmailRegistered(emailInput.getText().toString(), new BaseCallback<CheckEmailRegisteredResponse>() {

            @Override
            public void onFinished() {
                super.onFinished();
                progressDialog.dismissProgress();
            }

            @Override
            public void onSuccess(@NonNull Call<CheckEmailRegisteredResponse> call, @NonNull CheckEmailRegisteredResponse response) {
                // The server's registered flag picks the next screen. Both paths pass the typed
                // email and finish this activity, so Back does not return here.
                if (response.registered) {
                    navigateToLogin();
                } else {
                    navigateToRegister();
                }
            }

            @Override
            public void onError(@NonNull Call<CheckEmailRegisteredResponse> call, @NonNull ErrorInfo error) {
                // The server's message is shown as a toast and the user stays here to retry.
                ToastUtils.showShort(error.getErrorMsg());
            }
        });
    }

    private void navigateToRegister() {
        RegisterActivity.start(this, emailInput.getText().toString());
        finish();
    }

    private void navigateToLogin() {
        // LoginActivity.start gets the email with null and 0 for its other arguments.
        LoginActivity.start(this, emailInput.getText().toString(), null, 0);
        finish();
    }

    private boolean validateEmail() {
        // The previous error is cleared first, so a passing check also hides an old message.
        errorTip.setText(null);

        if (TextUtils.isEmpty(emailInput.getText())) {
            errorTip.setText(getString(R.string.toast_login_email_empty));
            emailInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Stores showPrompt and the email, which may be null, as extras and launches through
     * ActivityLauncher.
     */
    public static void start(@NonNull Context context, @Nullable String email, boolean showPrompt) {
        Intent intent = new Intent(context, CheckEmailActivity.class);
        intent.putExtra("showPrompt", showPrompt);
        intent.putExtra("email", email);
        ActivityLauncher.launch(context, intent);
    }

}
