package com.obmenia.waiverforever.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.waiverforever.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.attrs.BaseUrlProvider;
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
    private static String vmName;
    private BackendServer backend;
    private LoginActivity activity;

    @BeforeClass
    public static void deviceLikeNetwork() {
        // Retrofit and OkHttp pick the Android platform, as on a device, by this property.
        vmName = System.setProperty("java.vm.name", "Dalvik");
    }

    @AfterClass
    public static void restoreVmName() {
        System.setProperty("java.vm.name", vmName);
    }

    @Before
    public void openLoginScreen() throws Exception {
        backend = BackendServer.start(0);
        BaseUrlProvider.setBaseUrl(RuntimeEnvironment.getApplication(), backend.baseUrl());
        CurrentUser.clear();
        TokenStore.clearTokens();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Types the credentials, ticks the terms and taps Sign in; waits for the outcome. */
    private void signIn(String email, String password) throws InterruptedException {
        EditText emailField = activity.findViewById(R.id.et_email);
        emailField.setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((View) emailField.getParent()).performClick();
        activity.findViewById(R.id.btn_sign_in).performClick();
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
}
