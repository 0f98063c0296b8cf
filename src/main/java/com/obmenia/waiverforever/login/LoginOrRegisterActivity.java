/*
 * One screen that switches between a login form and a registration form in the same container,
 * depending on whether the typed email is registered. The first form comes from the intent extras.
 * As the user types, valid emails are debounced by 700 ms through the handler, handleMessage asks
 * the server, and the response swaps the form only if the current fragment still holds that email.
 * Success in either form opens the console in a fresh task.
 */
package com.obmenia.waiverforever.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.app.BaseFragmentActivity;
import com.obmenia.waiverforever.bean.CheckEmailRegisteredResponse;
import com.obmenia.waiverforever.login.core.SignInMode;
import com.obmenia.waiverforever.utils.ActivityLauncher;
import com.obmenia.waiverforever.utils.DeviceUtil;
import com.obmenia.waiverforever.utils.EmailParser;

import app.api.WaiverApi;
import app.log.LogUtil;
import app.network.BaseCallback;
import app.ui.ScreenOrientationUtil;

import retrofit2.Call;

public class LoginOrRegisterActivity extends BaseFragmentActivity implements RegisterFragment.Listener, Handler.Callback, LoginFragment.LoginCallback {

    /**
     * Runs on the main looper with this activity as its callback; message 1000 is the only message
     * posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private RegisterFragment registerFragment;
    private LoginFragment loginFragment;

    /**
     * A missing "registered" extra defaults to false, which shows the registration form.
     */
    private void initFromIntent() {
        String email = getIntent().getStringExtra("email");
        boolean registered = getIntent().getBooleanExtra("registered", false);
        showForm(email, registered);
    }

    private void setupTitleBar() {
        setLeftBtnText2(null);
        if (DeviceUtil.isTablet(this)) {
            setTopPadding(getResources().getDimensionPixelOffset(R.dimen.title_bar_padding_top));
            refreshNavigationBar();
        }
    }

    private void initContentView() {
        if (DeviceUtil.isTablet(this)) {
            setContentView(R.layout.activity_login_or_register_large);
            if (!DeviceUtil.isLargeScreen(this)) {
                ScreenOrientationUtil.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setContentView(R.layout.activity_login_or_register);
        }
    }

    public static void start(Context context, String email, boolean registered) {
        Intent intent = new Intent(context, LoginOrRegisterActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("registered", registered);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * At most one fragment field is non-null at a time, the one for the form on screen. A fragment
     * is only created when switching forms, so a repeat call for the same state just resets the
     * title and tip and keeps what was typed. commitAllowingStateLoss does not throw if the state
     * has already been saved, which can happen when this runs from a network response.
     */
    private void showForm(String email, boolean isRegistered) {
        TextView tipContent = findViewById(R.id.tv_tip_content);
        if (isRegistered) {
            registerFragment = null;
            if (loginFragment == null) {
                loginFragment = new LoginFragment();
                loginFragment.setCallback(this);
                // Prefills the email with no password.
                loginFragment.updateCredentials(email, null, true);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, loginFragment).commitAllowingStateLoss();
            }
            setTitle(getString(R.string.sign_in));
            tipContent.setText(R.string.type_password_to_sign_in);
        } else {
            loginFragment = null;
            if (registerFragment == null) {
                registerFragment = new RegisterFragment();
                registerFragment.setListener(this);
                registerFragment.setPresetEmail(email);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, registerFragment).commitAllowingStateLoss();
            }
            setTitle(getString(R.string.sign_up));
            tipContent.setText(R.string.registered_welcome_email);
        }
    }

    @Override
    public void onEmailChanged(String email) {
        // Invalid emails return early and do not cancel a check that is already pending for an
        // earlier valid email.
        if (!EmailParser.isValidEmail(email)) {
            LogUtil.debug("LoginOrRegisterActivity", "[onEmailChanged] invalid email: " + email);
            return;
        }
        // debounce: only the latest email is checked after a short delay
        if (handler.hasMessages(1000)) {
            handler.removeMessages(1000);
        }
        Message message = handler.obtainMessage(1000);
        message.obj = email;
        handler.sendMessageDelayed(message, 700);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // The email is validated again here because the handler can deliver a message whose obj is
        // null.
        String email = msg.obj == null ? null : msg.obj.toString();
        if (!EmailParser.isValidEmail(email)) {
            // Returning false hands the message to Handler's own handleMessage, which does
            // nothing.
            return false;
        }
        LogUtil.debug("LoginOrRegisterActivity", "[handleMessage] check if registered email: " + email);
        WaiverApi.checkEmailRegistered(email, new BaseCallback<CheckEmailRegisteredResponse>() {
            @Override
            public void onSuccess(@NonNull Call<CheckEmailRegisteredResponse> call, @NonNull CheckEmailRegisteredResponse response) {
                // && binds tighter than ||, so the form switches when either fragment still holds
                // this email; a late response for an older email is dropped. The register side
                // compares getEmail, the login side getTrimmedEmail.
                if (registerFragment != null && TextUtils.equals(email, registerFragment.getEmail())
                        || loginFragment != null && TextUtils.equals(email, loginFragment.getTrimmedEmail())) {
                    LogUtil.debug("LoginOrRegisterActivity", "[handleMessage] email: " + email + ", registered: " + response.registered);
                    showForm(email, response.registered);
                }
            }

            // Errors leave the current form as it is.
            @Override
            public void onError(@NonNull Call<CheckEmailRegisteredResponse> call, @NonNull ErrorInfo error) {

            }
        });
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(ActivityLauncher.sanitizeSavedState(savedInstanceState));
        initContentView();
        // The content view must be set before the form, because showForm looks up tv_tip_content
        // and sets the title.
        initFromIntent();
        setupTitleBar();
    }

    @Override
    public void onSuccess() {
        // Registration success clears the task, the same way a login success does.
        Intent intent = new Intent(this, AppConsoleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onGoToLogin(String email) {
        // Mode 1 makes LoginActivity report the entry as previouslyRegistered; no password is
        // passed.
        LoginActivity.start(this, email, null, 1);
        finish();
    }

    @Override
    public void onLoginSucceeded() {
        Intent intent = new Intent(this, AppConsoleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected boolean isKeyboardAutoHideEnabled() {
        return true;
    }

    @Override
    public void onSignInModeChanged(@NonNull SignInMode signInMode) {

    }
}
