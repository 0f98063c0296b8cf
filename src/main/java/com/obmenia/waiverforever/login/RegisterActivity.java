/*
 * Registration screen that hosts a RegisterFragment, prefilled with an email from the intent. It
 * reports a page view on create, and a background event when the screen stays stopped for 500 ms
 * without being destroyed, using a delayed handler message. Fragment callbacks lead either to the
 * console or to LoginActivity.
 */
package com.obmenia.waiverforever.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.app.BaseFragmentActivity;
import com.obmenia.waiverforever.utils.ActivityLauncher;
import com.obmenia.waiverforever.utils.DeviceUtil;

import app.log.LogUtil;
import app.report.EventTracker;
import app.ui.ScreenOrientationUtil;

public class RegisterActivity extends BaseFragmentActivity implements Handler.Callback, RegisterFragment.Listener {

    /**
     * Built in onCreate with no looper argument, so it uses the looper of the thread that runs
     * onCreate.
     */
    private Handler handler;
    private RegisterFragment registerFragment;

    private void fillEmailFromIntent() {
        String email = getIntent().getStringExtra("email");
        // Needs registerFragment, so this must run after setupFragment.
        registerFragment.setPresetEmail(email);
    }

    private void setupFragment() {
        setupTitleBar();
        registerFragment = new RegisterFragment();
        registerFragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_register_fragment, registerFragment).commit();

        findViewById(R.id.btn_contact_service).setOnClickListener(this::contactSupport);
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
            setContentView(R.layout.activity_register_large);
            if (!DeviceUtil.isLargeScreen(this)) {
                ScreenOrientationUtil.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setContentView(R.layout.activity_register);
        }
    }

    public static void start(@NonNull Context context, @Nullable String email) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("email", email);
        ActivityLauncher.startActivity(context, intent);
    }

    private void trackPageView() {
        LogUtil.debug("RegisterActivity", "enter");
        new EventTracker("PV_SIGNUP").report();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Only message 1000 triggers the report; any message is marked as handled.
        if (msg.what == 1000) {
            new EventTracker("ENTER_BACKGROUND_SIGNUP").report();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(ActivityLauncher.sanitizeSavedState(savedInstanceState));
        handler = new Handler(this);
        initContentView();
        setupFragment();
        trackPageView();
        fillEmailFromIntent();
    }

    @Override
    protected void onDestroy() {
        // Cancels a background event that has not been sent yet.
        handler.removeMessages(1000);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // reported only if the activity is not destroyed shortly after stopping
        handler.sendEmptyMessageDelayed(1000, 500);
    }

    @Override
    public void onSuccess() {
        // No task flags are set, so the console opens on top of the current task and only this
        // screen is finished.
        startActivity(new Intent(this, AppConsoleActivity.class));
        finish();
    }

    @Override
    public void onEmailChanged(String email) {

    }

    @Override
    public void onGoToLogin(String email) {
        // Mode 1 tells LoginActivity this email is already registered.
        LoginActivity.start(this, email, null, 1);
        finish();
    }

    private void contactSupport(View view) {
        ActivityLauncher.sendEmail(this, getString(R.string.support_email), null, null);
    }

    @Override
    protected boolean isKeyboardAutoHideEnabled() {
        return true;
    }
}
