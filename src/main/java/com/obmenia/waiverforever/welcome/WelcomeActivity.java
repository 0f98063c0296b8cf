/*
 * Launch activity that gates startup on the user agreement and then routes the user. onCreate
 * calls routeAfterInit directly when the agreement was already accepted. Otherwise it shows the
 * welcome layout and lets UserAgreementDialog call routeAfterInit afterwards. routeAfterInit
 * initializes the application and picks a destination: finish, main screen or guide. It then hands
 * the launch intent to the command router 300 ms later and records a first-install event once.
 */
package com.obmenia.waiverforever.welcome;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.rn.tab.DashboardTabFragment;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.app.BaseActivity;
import com.obmenia.waiverforever.app.WaiverApp;
import com.obmenia.waiverforever.home.DocumentActivity;
import com.obmenia.waiverforever.login.LoginManager;
import com.obmenia.waiverforever.settings.UpdateUserSettings;
import com.obmenia.waiverforever.utils.ActivityLauncher;
import com.obmenia.waiverforever.utils.ActivityStack;
import com.obmenia.waiverforever.utils.PackageUtil;
import com.obmenia.waiverforever.utils.SharedPrefsUtils;
import com.obmenia.waiverforever.utils.SharedPrefUtils;

import agreement.UserAgreementDialog;
import app.onboarding.OnBoardingManager;
import app.report.EventTracker;
import app.ui.ThreadUtils;
import app.command.CommandRouter;

public class WelcomeActivity extends BaseActivity {
    private void startGuideActivity() {
        startActivity(new Intent(this, GuideActivity.class));
        finish();
    }

    private void dispatchIntentDelayed(Intent intentToHandle) {
        // Runs 300 ms later, after routeAfterInit has already started the next screen and finished
        // this one.
        ThreadUtils.postDelayed(() -> handleDeepLink(intentToHandle), 300L);
    }

    private static void handleDeepLink(Intent intentToHandle) {
        CommandRouter.handle(intentToHandle, true);
    }

    private void trackFirstInstall() {
        try {
            // The flag defaults to true and is cleared before the package lookup, so the check
            // runs at most once per app data set, even if the lookup throws.
            if (SharedPrefsUtils.getPrefs(this).getBoolean("firstInstall", true)) {
                SharedPrefsUtils.getPrefs(this).putBoolean("firstInstall", false);

                PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                // Equal install and update times mean the app has not been updated since it was
                // installed. Only fresh installs are reported, not upgrades reaching this code for
                // the first time.
                if (pi.firstInstallTime == pi.lastUpdateTime) {
                    new EventTracker("NEW_INSTALL").put("channel", PackageUtil.getChannel()).send();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void launchMainScreen() {
        LoginManager.instance.loginThirdPartyService();
        new UpdateUserSettings().updateSettings();

        // Onboarding takes priority and opens the console on the dashboard tab. Otherwise the
        // kiosk setting, on by default, chooses the document screen over the plain console.
        if (OnBoardingManager.getInstance().shouldShowOnBoarding()) {
            Intent intent = new Intent(this, AppConsoleActivity.class);
            // NEW_TASK with CLEAR_TASK drops every existing activity in the task, so the console
            // becomes its root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("tabName", DashboardTabFragment.class.getSimpleName());
            startActivity(intent);
        } else if (SharedPrefUtils.getBoolean(this, "sw_auto_launch_kiosk_mode", true)) {
            ActivityLauncher.launch(this, DocumentActivity.class);
        } else {
            Intent intent = new Intent(this, AppConsoleActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        finish();
    }

    private void showWelcomeLayout() {
        setContentView(R.layout.activity_welcome);
        UserAgreementDialog.showIfNeeded(this, this::routeAfterInit);
    }

    /**
     * 处理启动后的路由
     */
    private void routeAfterInit() {
        initApp();

        // With more than one tracked activity, the app was already running, so this screen just
        // closes and leaves the existing stack in place.
        if (ActivityStack.instance.getActivityCount() != 1) {
            finish();
        } else if (LoginManager.instance.isLoggedIn()) {
            launchMainScreen();
        } else {
            startGuideActivity();
        }

        dispatchIntentDelayed(getIntent());

        trackFirstInstall();
    }

    private void initApp() {
        ((WaiverApp) getApplication()).init();
    }

    @Override
    public void finish() {
        // Sets the zoom transition before calling super. It applies to every finish path here,
        // including the ones in launchMainScreen and startGuideActivity.
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UserAgreementDialog.isAgreed()) {
            routeAfterInit();
        } else {
            showWelcomeLayout();
        }
    }
}
