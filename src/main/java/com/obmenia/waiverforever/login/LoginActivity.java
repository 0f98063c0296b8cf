/*
 * Login screen that hosts a LoginFragment and fills it from intent extras. start is the entry
 * point: a static flag drops repeat launches, and a main-looper handler clears that flag after 3 s
 * unless the activity gets created first. onCreate picks the layout by device type, adds the
 * fragment and then applies the extras (username, password, mode), reporting where the user came
 * from; onNewIntent applies them again. After a login succeeds, local kiosk data is read on a
 * background thread to choose the console's opening tab, and the task is cleared.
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
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.rn.tab.NativeKioskFragment;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.app.BaseFragmentActivity;
import com.obmenia.waiverforever.login.core.SignInMode;
import com.obmenia.waiverforever.utils.ActivityLauncher;
import com.obmenia.waiverforever.utils.BackgroundExecutor;
import com.obmenia.waiverforever.utils.DeviceUtil;

import database.DocDatabase;
import app.report.EventTracker;
import app.ui.ScreenOrientationUtil;
import app.ui.ToastUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import retrofit2.Call;

public class LoginActivity extends BaseFragmentActivity implements LoginFragment.LoginCallback {
    private LoginFragment loginFragment;
    /**
     * Shared by every caller of start: set there, and cleared only by the reset message or by
     * onDestroy.
     */
    public static boolean launching;
    /**
     * Cancelled and cleared in onDestroy.
     */
    private Call pendingCall;
    private int mode;

    private void handleIntent(Intent intent) {
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        // The default of 0 leaves from as "direct".
        mode = intent.getIntExtra("mode", 0);
        String from = "direct";
        // mode 1: previously registered, mode 2: renew token
        switch (mode) {
            case 1:
                from = "previouslyRegistered";
                break;
            case 2:
                // The title changes only when a username came with the intent; INVISIBLE keeps the
                // subtitle's space so the layout does not shift.
                if (!TextUtils.isEmpty(username)) {
                    TextView pageTitle = findViewById(R.id.tv_page_title);
                    pageTitle.setText(R.string.session_expired);
                    findViewById(R.id.tv_page_sub_title).setVisibility(View.INVISIBLE);
                }
                from = "renewToken";
                break;
        }
        // Needs loginFragment, so handleIntent must run after addLoginFragment.
        loginFragment.updateCredentials(username, password, true);
        reportEnterFrom(from);
    }

    private void initTitleBar() {
        setLeftBtnText2(null);
        if (DeviceUtil.isTablet(this)) {
            setTopPadding(getResources().getDimensionPixelOffset(R.dimen.title_bar_padding_top));
            refreshNavigationBar();
        }
    }

    private void addLoginFragment() {
        loginFragment = new LoginFragment();
        loginFragment.setCallback(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_login_fragment, loginFragment).commit();
        initTitleBar();
    }

    private void initContentView() {
        if (DeviceUtil.isTablet(this)) {
            setContentView(R.layout.activity_login_large);
            // Tablets that are not large screens are locked to portrait.
            if (!DeviceUtil.isLargeScreen(this)) {
                ScreenOrientationUtil.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setContentView(R.layout.activity_login);
        }
    }

    public static void start(@NonNull Context context, @Nullable String email, @Nullable String password, @Mode int mode) {
        // ignore repeated launches until the reset message arrives or the activity is created
        if (launching) {
            return;
        }
        launching = true;
        // Message 1000 clears the flag after 3000 ms, e.g. a second call 1 s after the first is
        // ignored, but one 4 s later goes through if the activity was never created.
        resetHandler.sendEmptyMessageDelayed(1000, 3000);
        Intent intent = new Intent(context, LoginActivity.class);
        // Mode 2 shows a toast and clears the existing task, so this screen becomes its root.
        if (mode == 2) {
            ToastUtils.showShort(R.string.toast_no_device_found);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("mode", mode);
        intent.putExtra("username", email);
        intent.putExtra("password", password);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Resets the flag for any message it gets, whatever its what.
     */
    private static final Handler resetHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            launching = false;
            return true;
        }
    });

    /**
     * Has no members and is kept only in source, so it marks mode parameters without checking
     * their values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    @Override
    public void onSignInModeChanged(@NonNull SignInMode signInMode) {
        TextView subTitle = findViewById(R.id.tv_page_sub_title);
        if (signInMode == SignInMode.SSO) {
            subTitle.setText(R.string.login_account_hint_sso);
        } else {
            subTitle.setText(R.string.login_account_hint);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Removing the pending reset means that once the activity exists the flag stays set until
        // onDestroy, so start calls are ignored for as long as this screen lives.
        resetHandler.removeMessages(1000);
        super.onCreate(savedInstanceState);
        initContentView();
        addLoginFragment();
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag lets a later start launch the screen again.
        launching = false;
        super.onDestroy();
        Call call = pendingCall;
        if (call != null) {
            call.cancel();
            pendingCall = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A redelivered intent updates the fragment's credentials and reports the entry source
        // again.
        handleIntent(intent);
    }

    private void reportEnterFrom(String from) {
        new EventTracker("login").addParam("enterFrom", from).report();
    }

    @Override
    protected boolean isKeyboardAutoHideEnabled() {
        return true;
    }

    @Override
    public void onEmailChanged(String s) {

    }

    @Override
    public void onLoginSucceeded() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Database reads run off the main thread; a non-empty list of either kiosk docs or
                // kiosk records counts as a receptionist.
                boolean isReceptionist = !DocDatabase.getInstance().loadKioskDocs().isEmpty()
                        || !DocDatabase.getInstance().loadKioskRecords().isEmpty();
                openConsole(isReceptionist);
            }
        });
    }

    private void openConsole(boolean isReceptionist) {
        Intent intent = new Intent(this, AppConsoleActivity.class);
        // Receptionists open on the kiosk tab, named by its class's simple name; otherwise the
        // extra is null.
        intent.putExtra("tabName", isReceptionist ? NativeKioskFragment.class.getSimpleName() : null);
        // NEW_TASK with CLEAR_TASK removes this screen and everything beneath it, so back does not
        // return to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
