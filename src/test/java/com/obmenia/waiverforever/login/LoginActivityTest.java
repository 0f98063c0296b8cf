/*
 * Drives the login screen against a backend started for each test, typing into its fields and
 * clicking its views the way a user would. Session state lives outside the activity: the current
 * user, the tokens and the waiver database. Setup clears it before the screen is built, and each
 * test reads it afterwards to see what a sign-in stored. Sign-in work completes asynchronously, so
 * tests wait with AppTesting.await for an error tip, a dialog or a started activity before
 * asserting. Screens started from the application context, such as the second-factor screen, are
 * read from the application's shadow and built as separate activities from the recorded intent.
 */
package com.obmenia.waiverforever.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.console.AccountActivity;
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
import org.robolectric.shadows.ShadowToast;

import app.network.TokenStore;
import backend.BackendServer;
import database.DocDatabase;
import testing.AppTesting;
import user.CurrentUser;

/**
 * Signing in on the login screen, against the stand-in backend: with email and password (2.1), the
 * device's token, the account's settings and the user stored and the console opened; picking one
 * of two organisations (2.2); the plan's device limit and its page (2.3); another account's
 * waiting waivers (2.4); the second factor (2.7) and another way to get its code (2.8); signing in
 * again after the session was revoked (2.18). The backend's refusals end on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private BackendServer backend;
    private LoginActivity activity;

    @Before
    public void openLoginScreen() throws Exception {
        backend = BackendServer.start(0);
        // The app is pointed at this backend before any screen is built, so the requests the login
        // screen makes reach it.
        AppTesting.pointAt(backend);
        // Clearing user and tokens before building the activity makes each test start signed out,
        // whatever the previous test left behind.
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

    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the click posted, so the next dialog or state is in
        // place when the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in and waits for the outcome: an error tip or the next screen. */
    private void signIn(String email, String password) throws InterruptedException {
        typeCredentialsAndSignIn(email, password);
        TextView tip = activity.findViewById(R.id.tv_error_tip);
        // peekNextStartedActivity leaves the intent queued, so the test can still take it with
        // getNextStartedActivity afterwards.
        AppTesting.await(() -> tip.length() > 0 || shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void rightPasswordStoresTheSessionAndOpensTheConsole() throws Exception {
        signIn("owner@harbor-kayaks.test", "paddle-2024");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppConsoleActivity.class.getName(), started.getComponent().getClassName());
        // The flags must match exactly; CLEAR_TASK means the console replaces the task, so back
        // does not return to login.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        assertTrue(LoginManager.instance.isLoggedIn());
        // After a password sign-in, both token slots hold the same value.
        assertEquals(TokenStore.getToken(), TokenStore.getTokenV3());
        assertEquals("Harbor Kayaks", CurrentUser.getInstance().getOrganization().name);
        assertEquals("owner@harbor-kayaks.test", CurrentUser.getUsername());
    }

    @Test
    public void wrongPasswordShowsTheTip() throws Exception {
        signIn("owner@harbor-kayaks.test", "not-the-password");

        assertEquals(activity.getString(R.string.toast_password_incorrect), ((TextView) activity.findViewById(R.id.tv_error_tip)).getText().toString());
        // Null means no screen was started, so the user stays on login.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(LoginManager.instance.isLoggedIn());
    }

    @Test
    public void deviceLimitOfThePlanRefusesAThirdDevice() throws Exception {
        // The starter plan allows two devices.
        AppTesting.addDevice(backend, "owner@harbor-kayaks.test", "paddle-2024", "front-desk");
        // These two registrations fill the plan, which makes the sign-in below the third device.
        AppTesting.addDevice(backend, "owner@harbor-kayaks.test", "paddle-2024", "dock");

        signIn("owner@harbor-kayaks.test", "paddle-2024");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_device_limit_reached_title), shadowOf(dialog).getTitle().toString());
        // The limit title shows twice, as the dialog's title and in the error tip under the form.
        assertEquals(activity.getString(R.string.dialog_device_limit_reached_title), ((TextView) activity.findViewById(R.id.tv_error_tip)).getText().toString());
        assertFalse(LoginManager.instance.isLoggedIn());

        tap(dialog, AlertDialog.BUTTON_POSITIVE);
        // The page opens from the application context, so its intent is read from the
        // application's shadow rather than the activity's.
        Uri page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertTrue(page.toString(), page.getPath().endsWith("/page/appLimitReached/device_limit"));
        // The page URL carries the limit as a query parameter, here 2, along with the username
        // that hit it.
        assertEquals("2", page.getQueryParameter("limit_count"));
        assertEquals("owner@harbor-kayaks.test", page.getQueryParameter("username"));
    }

    @Test
    public void userOfTwoOrganizationsPicksOneAndIsSignedInToIt() throws Exception {
        typeCredentialsAndSignIn("manager@lakeside.test", "two-shores");
        // The organization picker follows the progress dialog.
        AppTesting.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_items) != null);

        // The child at index 1 is the Lakeside Rentals row; clicking it signs in to that
        // organisation, which the stored organisation name then confirms.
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
        // The second-factor screen is started from the application context, so both the wait and
        // the intent use the application's shadow.
        AppTesting.await(() -> app.peekNextStartedActivity() != null);

        ActivityController<MfaActivity> mfa = Robolectric.buildActivity(MfaActivity.class, app.getNextStartedActivity()).setup();
        // The screen turns before the code is typed.
        mfa.recreate();
        VerificationCodeView codeView = mfa.get().findViewById(R.id.verification_code_view);
        codeView.getChildAt(0).requestFocus();
        // split("") yields one-character strings, each typed into whichever box has focus; the
        // loop depends on the view moving focus to the next box after each digit.
        for (String digit : backend.mfaCodes.get("secure@harbor-kayaks.test").split("")) {
            ((EditText) codeView.findFocus()).setText(digit);
        }
        // The code screen finishes once the code is accepted; after it is destroyed, the login
        // screen opens the console, which the next wait picks up.
        AppTesting.await(() -> mfa.get().isFinishing());
        mfa.destroy();
        AppTesting.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(AppConsoleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LoginManager.instance.isLoggedIn());
    }

    @Test
    public void anotherCodeMethodSendsANewCode() throws Exception {
        typeCredentialsAndSignIn("secure@harbor-kayaks.test", "second-step");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        AppTesting.await(() -> app.peekNextStartedActivity() != null);
        ActivityController<MfaActivity> mfa = Robolectric.buildActivity(MfaActivity.class, app.getNextStartedActivity()).setup();
        // The first code is kept so that comparing against it shows when the backend issues a new
        // one.
        String emailed = backend.mfaCodes.get("secure@harbor-kayaks.test");
        TextView otherWay = mfa.get().findViewById(R.id.tv_other_way);

        Spanned links = (Spanned) otherWay.getText();
        // The first clickable span in the other-way text is the alternative method, and calling
        // its onClick directly acts as a tap on that link.
        links.getSpans(0, links.length(), ClickableSpan.class)[0].onClick(otherWay);
        // Two waits follow: first until the backend holds a different code, then until the link
        // text offers E-mail.
        AppTesting.await(() -> !emailed.equals(backend.mfaCodes.get("secure@harbor-kayaks.test")));
        AppTesting.await(() -> otherWay.getText().toString().contains("E-mail"));

        // Now offered the way the first code came by, with the resend put off for a minute.
        assertEquals(View.GONE, mfa.get().findViewById(R.id.tv_resend).getVisibility());
        mfa.pause().stop().destroy();
    }

    @Test
    public void signingInWithAnotherAccountOverItsWaitingWaiversTakesTwoConfirmations() throws Exception {
        // The owner signed waivers here, then the session ended before they were uploaded.
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        // Clearing the tokens and the database after the owner's sign-in ends the session and
        // leaves exactly one waiting waiver, Ann's.
        TokenStore.clearTokens();
        DocDatabase.getInstance().clearAll();
        AppTesting.keepSignedWaiver("Ann", 3560400, 0);

        typeCredentialsAndSignIn("desk@harbor-kayaks.test", "front-desk-7");
        // Waits until the progress dialog has given way to the question about the waiting waivers;
        // its positive button chooses upload.
        AppTesting.await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog == false);
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Upload: back to the account the waivers belong to.
        assertEquals("owner@harbor-kayaks.test", ((EditText) activity.findViewById(R.id.et_email)).getText().toString());

        AlertDialog conflict = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) activity.findViewById(R.id.et_email)).setText("desk@harbor-kayaks.test");
        ((EditText) activity.findViewById(R.id.et_password)).setText("front-desk-7");
        activity.findViewById(R.id.btn_sign_in).performClick();
        // The new dialog must be neither the earlier one nor a progress dialog, so the wait ends
        // only on the question raised by this second attempt.
        AppTesting.await(() -> ShadowAlertDialog.getLatestAlertDialog() != conflict && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog == false);
        // The negative button chooses removal, which only asks for confirmation: the waiver stays
        // until the positive button below.
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        // Removing asks again before anything goes.
        assertEquals(1, DocDatabase.getInstance().getAllWaivers().size());
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        AppTesting.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals("desk@harbor-kayaks.test", CurrentUser.getUsername());
        assertTrue(DocDatabase.getInstance().getAllWaivers().isEmpty());
    }

    @Test
    public void revokedSessionAsksToSignInAgain() throws Exception {
        String token = AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        // Dropping the token from the backend's device map makes the next request that uses it be
        // refused as an unknown device.
        backend.devices.remove(token);
        ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class).setup();
        // Tapping the usage row sends a request with the revoked token, and the refusal shows a
        // toast and starts login from the application context.
        account.get().findViewById(R.id.rl_usage).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        AppTesting.await(() -> app.peekNextStartedActivity() != null);

        Intent again = app.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(activity.getString(R.string.toast_no_device_found), ShadowToast.getTextOfLatestToast());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, again).setup();
        // The login screen built from that intent shows the session-expired title and keeps the
        // email filled in.
        assertEquals(activity.getString(R.string.session_expired), ((TextView) login.get().findViewById(R.id.tv_page_title)).getText().toString());
        assertEquals("owner@harbor-kayaks.test", ((EditText) login.get().findViewById(R.id.et_email)).getText().toString());
        // The field now points at the new screen, because signIn reads and clicks through
        // activity.
        activity = login.get();
        signIn("owner@harbor-kayaks.test", "paddle-2024");

        assertEquals(AppConsoleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The fresh sign-in leaves its new token registered among the backend's devices.
        assertTrue(backend.devices.containsKey(TokenStore.getToken()));
        account.pause().stop().destroy();
        login.pause().stop().destroy();
    }
}
