package com.obmenia.waiverforever.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.login.mfa.MfaActivity;
import com.obmenia.waiverforever.widget.view.VerificationCodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import app.network.TokenStore;
import backend.BackendServer;
import testing.AppTesting;
import user.CurrentUser;

/**
 * Signing in with email and password on the login screen, against the stand-in backend: the
 * device's token, the account's settings and the user end up stored and the console opens; the
 * backend's refusals end on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private BackendServer backend;
    private LoginActivity activity;

    @Before
    public void openLoginScreen() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        CurrentUser.clear();
        TokenStore.clearTokens();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Types the credentials, ticks the terms and taps Sign in. */
    private void typeCredentialsAndSignIn(String email, String password) {
        EditText emailField = activity.findViewById(R.id.et_email);
        emailField.setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((View) emailField.getParent()).performClick();
        activity.findViewById(R.id.btn_sign_in).performClick();
    }

    /** Signs in and waits for the outcome: an error tip or the next screen. */
    private void signIn(String email, String password) throws InterruptedException {
        typeCredentialsAndSignIn(email, password);
        TextView tip = activity.findViewById(R.id.tv_error_tip);
        AppTesting.await(() -> tip.length() > 0 || shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void rightPasswordStoresTheSessionAndOpensTheConsole() throws Exception {
        signIn("owner@harbor-kayaks.test", "paddle-2024");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppConsoleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        assertTrue(LoginManager.instance.isLoggedIn());
        assertEquals(TokenStore.getToken(), TokenStore.getTokenV3());
        assertEquals("Harbor Kayaks", CurrentUser.getInstance().getOrganization().name);
        assertEquals("owner@harbor-kayaks.test", CurrentUser.getUsername());
    }

    @Test
    public void wrongPasswordShowsTheTip() throws Exception {
        signIn("owner@harbor-kayaks.test", "not-the-password");

        assertEquals(activity.getString(R.string.toast_password_incorrect), ((TextView) activity.findViewById(R.id.tv_error_tip)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(LoginManager.instance.isLoggedIn());
    }

    @Test
    public void deviceLimitOfThePlanRefusesAThirdDevice() throws Exception {
        // The starter plan allows two devices.
        AppTesting.addDevice(backend, "owner@harbor-kayaks.test", "paddle-2024", "front-desk");
        AppTesting.addDevice(backend, "owner@harbor-kayaks.test", "paddle-2024", "dock");

        signIn("owner@harbor-kayaks.test", "paddle-2024");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_device_limit_reached_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.dialog_device_limit_reached_title), ((TextView) activity.findViewById(R.id.tv_error_tip)).getText().toString());
        assertFalse(LoginManager.instance.isLoggedIn());
    }

    @Test
    public void userOfTwoOrganizationsPicksOneAndIsSignedInToIt() throws Exception {
        typeCredentialsAndSignIn("manager@lakeside.test", "two-shores");
        // The organization picker follows the progress dialog.
        AppTesting.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_items) != null);

        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.ll_items);
        assertEquals("Lakeside Rentals", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        rows.getChildAt(1).performClick();
        AppTesting.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(AppConsoleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Lakeside Rentals", CurrentUser.getInstance().getOrganization().name);
    }

    @Test
    public void secondFactorCodeCompletesTheSignIn() throws Exception {
        typeCredentialsAndSignIn("secure@harbor-kayaks.test", "second-step");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        AppTesting.await(() -> app.peekNextStartedActivity() != null);

        ActivityController<MfaActivity> mfa = Robolectric.buildActivity(MfaActivity.class, app.getNextStartedActivity()).setup();
        VerificationCodeView codeView = mfa.get().findViewById(R.id.verification_code_view);
        codeView.getChildAt(0).requestFocus();
        for (String digit : backend.mfaCodes.get("secure@harbor-kayaks.test").split("")) {
            ((EditText) codeView.findFocus()).setText(digit);
        }
        AppTesting.await(() -> mfa.get().isFinishing());
        mfa.destroy();
        AppTesting.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(AppConsoleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LoginManager.instance.isLoggedIn());
    }
}
