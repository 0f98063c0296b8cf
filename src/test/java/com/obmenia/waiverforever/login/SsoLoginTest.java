/*
 * Signs in through an identity provider, with the test acting as the browser between the app and a
 * local backend started fresh for each test. signInThrough switches the login screen to provider
 * mode, types the provider name, reads the sign-in page URI from the intent the app starts, and
 * opens it without following redirects. The 302's Location header is handed back to the app as the
 * browser's result, and awaitConsole waits for the console screen that a finished sign-in starts.
 * One provider signs the person in at once; the other asks, in a dialog, for a code the backend
 * issued.
 */
package com.obmenia.waiverforever.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.template.ViewIds;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Security;

import app.network.TokenStore;
import backend.BackendServer;
import testing.AppTesting;
import user.CurrentUser;

/**
 * Jobs 2.5, 2.6: signing in through the organization's identity provider with the sign-in library
 * (its key in the device's key store, the provider's https trusted as the device trusts it); the
 * test plays the browser, which follows the provider's sign-in page back to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginTest {
    /**
     * Fresh per test, so the codes in ssoCodes come only from the current test's sign-in.
     */
    private BackendServer backend;
    private LoginActivity login;

    @Before
    public void openLoginScreen() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        // Added before the login screen is built, so the key store is there when the sign-in
        // library reaches for its key.
        Security.addProvider(new AppHost.DeviceKeyStore());
        CurrentUser.clear();
        TokenStore.clearTokens();
        // A new login screen for each test, built after the user and tokens are cleared.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Signs in with the provider's name and, as the browser, follows its sign-in page to the app's redirect. */
    private void signInThrough(String idpName) throws Exception {
        // Switches the screen to provider sign-in, where the email field takes the provider's name
        // instead.
        login.findViewById(R.id.tv_switch_sign_in_mode).performClick();
        EditText name = login.findViewById(R.id.et_email);
        name.setText(idpName);
        ((View) name.getParent()).performClick();
        login.findViewById(R.id.btn_sign_in).performClick();
        ShadowActivity shadow = shadowOf(login);
        // Starting the sign-in page follows a backend call, so the test waits for it.
        AppTesting.await(() -> shadow.peekNextStartedActivity() != null);
        Intent signInPage = shadow.getNextStartedActivity();

        // The URI of the provider's sign-in page, which the sign-in library put into the intent it
        // started.
        Uri page = signInPage.getParcelableExtra("com.okta.auth.AUTH_URI");
        HttpURLConnection connection = (HttpURLConnection) new URL(page.toString()).openConnection();
        // Redirects are not followed, so the 302 and its Location header stay readable, as a
        // browser would see them before returning to the app.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        // The Location is the app's redirect with the provider's answer; passing it as the page's
        // RESULT_OK data is how the browser's return reaches the login screen.
        shadow.receiveResult(signInPage, Activity.RESULT_OK, new Intent().setData(Uri.parse(connection.getHeaderField("Location"))));
    }

    private void awaitConsole() throws InterruptedException {
        // The console is started only after the whole sign-in has finished, and its start is
        // asynchronous.
        AppTesting.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(AppConsoleActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newPersonOfTheProviderIsSignedInToItsOrganization() throws Exception {
        // "harbor-kayaks" signs a person in without any code prompt.
        signInThrough("harbor-kayaks");
        awaitConsole();

        // The username and organization come from the provider's answer for that person.
        assertEquals("guide@harbor-kayaks.test", CurrentUser.getUsername());
        assertEquals("Harbor Kayaks", CurrentUser.getInstance().getOrganization().name);
    }

    @Test
    public void existingUserConfirmsWithTheMailedCode() throws Exception {
        // "lakeside" leads to the code prompt, not straight to the console.
        signInThrough("lakeside");
        // Waits for the dialog that holds the code field, not just any dialog.
        AppTesting.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_code) != null);

        Dialog prompt = ShadowDialog.getLatestDialog();
        // An empty code is refused with the dialog still open.
        prompt.findViewById(ViewIds.positiveButton).performClick();
        assertTrue(prompt.isShowing());
        ((EditText) prompt.findViewById(R.id.et_code)).setText(backend.ssoCodes.values().iterator().next());
        // With the right code entered the dialog accepts it and the sign-in goes on to the
        // console.
        prompt.findViewById(ViewIds.positiveButton).performClick();
        awaitConsole();

        assertEquals("manager@lakeside.test", CurrentUser.getUsername());
        assertEquals("Lakeside Rentals", CurrentUser.getInstance().getOrganization().name);
    }
}
