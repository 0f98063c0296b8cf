/*
 * Drives the sign-up and sign-in screens against a local backend started fresh for each test, with
 * the signed-in user and stored tokens reset first. Robolectric does not launch the screens an
 * activity starts, so each test reads the started intent, builds that activity itself, and feeds
 * its result back with receiveResult. Each screen step is awaited with AppTesting.await, which
 * polls a condition, because the screens reach the backend asynchronously. Tests that build with
 * an ActivityController take it through pause, stop and destroy at the end.
 */
package com.obmenia.waiverforever.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.waiverforever.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import app.network.TokenStore;
import backend.BackendServer;
import testing.AppTesting;
import user.CurrentUser;

/**
 * Signing up for a free trial: the details form first, then the new organization, signed in (2.13,
 * 2.14); mailing support from it (2.15). After a waiver signed on the landing page: the form that
 * turns to signing in for a registered email (2.16), and the email check that leads to signing in
 * (2.17).
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // A new backend per test; stopBackend stops it after each test, passing or failing.
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        // CurrentUser and TokenStore are static and outlive a test, so they are cleared or a
        // sign-in from an earlier test would already count as logged in.
        CurrentUser.clear();
        TokenStore.clearTokens();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void newEmailOpensATrialOrganizationAndSignsIn() throws Exception {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and clickable.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.et_email);
        email.setText("sam@lakeside-dock.test");
        ((View) email.getParent()).performClick();
        // The register request runs asynchronously, so the next step waits for the details screen
        // to be started for a result.
        activity.findViewById(R.id.btn_register).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Peek only, so the started intent is still queued for the get calls below.
        AppTesting.await(() -> shadow.peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult details = shadow.getNextStartedActivityForResult();
        // Robolectric records a start-for-result in both the for-result queue and the plain queue,
        // so this get drains the plain queue too; otherwise the peek after submitting would see
        // the details intent at once and the console check would read the wrong intent.
        assertEquals(details.intent, shadow.getNextStartedActivity()); // also logged as a plain start
        assertEquals(AdditionalInformationActivity.class.getName(), details.intent.getComponent().getClassName());
        // Built from the exact intent RegisterActivity sent, so any extras it passed (such as the
        // email) reach the details form.
        Activity info = Robolectric.buildActivity(AdditionalInformationActivity.class, details.intent).setup().get();
        ((EditText) info.findViewById(R.id.et_full_name)).setText("Sam Dock");
        ((EditText) info.findViewById(R.id.et_phone)).setText("555 0300");
        ((EditText) info.findViewById(R.id.et_company_name)).setText("Lakeside Dock");
        // Submitting sets this activity's result, which RegisterActivity never receives by itself
        // under Robolectric.
        info.findViewById(R.id.btn_submit).performClick();
        // Hands the details screen's result code and data back to RegisterActivity, which goes on
        // to create the organization and sign in.
        shadow.receiveResult(details.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        // Any start counts here because the plain queue was drained above.
        AppTesting.await(() -> shadow.peekNextStartedActivity() != null);

        assertEquals(AppConsoleActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // LoginManager.instance is a static; its logged-in state comes from this sign-up, since
        // CurrentUser and the tokens were cleared in startBackend.
        assertTrue(LoginManager.instance.isLoggedIn());
        assertEquals("Lakeside Dock", CurrentUser.getInstance().getOrganization().name);
        // A trial owner still has to verify the email the backend mailed.
        assertFalse(CurrentUser.getInstance().isVerified());
        // The first mail the fresh backend recorded, addressed to the email typed into the form.
        assertEquals("sam@lakeside-dock.test", backend.mails.get(0).get("to").getAsString());
    }

    /**
     * No backend call is involved, so the mail intent is read right after the click without
     * waiting.
     */
    @Test
    public void contactSupportWritesToTheSupportAddress() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        // Starts an ACTION_SENDTO intent whose mailto URI carries the support address.
        activity.findViewById(R.id.btn_contact_service).performClick();

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // getDataString gives the whole URI, scheme included.
        assertEquals("mailto:support@help.example", mail.getDataString());
    }

    @Test
    public void signerTypingARegisteredEmailIsOfferedSignInAndSignsIn() throws Exception {
        // With registered false the tip reads registered_welcome_email, asserted before any
        // typing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginOrRegisterActivity.class)
                .putExtra("email", "ivy@mail.test").putExtra("registered", false);
        // Kept as a controller so the test can end the activity's lifecycle itself at the end.
        ActivityController<LoginOrRegisterActivity> controller = Robolectric.buildActivity(LoginOrRegisterActivity.class, intent).setup();
        LoginOrRegisterActivity activity = controller.get();
        TextView tip = activity.findViewById(R.id.tv_tip_content);
        // The tip's first text, before any email is typed or checked.
        assertEquals(activity.getString(R.string.registered_welcome_email), tip.getText().toString());

        ((EditText) activity.findViewById(R.id.et_email)).setText("owner@harbor-kayaks.test");
        // The check follows the last keystroke after 700 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The idleFor runs the delayed check on the main looper; the backend's answer comes back
        // asynchronously, so the test polls until the tip changes to type_password_to_sign_in.
        AppTesting.await(() -> tip.getText().toString().equals(activity.getString(R.string.type_password_to_sign_in)));
        // Runs whatever the answer posted to the main looper after changing the tip, before the
        // fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        EditText email = activity.findViewById(R.id.et_email);
        assertEquals("owner@harbor-kayaks.test", email.getText().toString());
        ((EditText) activity.findViewById(R.id.et_password)).setText("paddle-2024");
        ((View) email.getParent()).performClick();
        // Signs in with the typed email and the password; the console is started only once the
        // sign-in succeeds.
        activity.findViewById(R.id.btn_sign_in).performClick();
        AppTesting.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(AppConsoleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The username comes from this sign-in, since CurrentUser was cleared in startBackend.
        assertEquals("owner@harbor-kayaks.test", CurrentUser.getUsername());
        // Takes the activity through the rest of its lifecycle so it does not stay alive into the
        // next test.
        controller.pause().stop().destroy();
    }

    /**
     * Same start as the sign-in test, but the screen is destroyed between the typing and the
     * check's answer.
     */
    @Test
    public void anAnswerArrivingAfterTheFormIsClosedIsHarmless() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginOrRegisterActivity.class)
                .putExtra("email", "ivy@mail.test").putExtra("registered", false);
        ActivityController<LoginOrRegisterActivity> controller = Robolectric.buildActivity(LoginOrRegisterActivity.class, intent).setup();
        LoginOrRegisterActivity activity = controller.get();
        TextView tip = activity.findViewById(R.id.tv_tip_content);

        ((EditText) activity.findViewById(R.id.et_email)).setText("owner@harbor-kayaks.test");
        // Destroyed before the 700 ms delay has passed, so the check is still pending.
        controller.pause().stop().destroy();
        // Running the delayed check now makes it act on a destroyed activity; the test fails if
        // that throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The tip view is still referenced by the test, so it can be read after the activity is
        // gone; the answer still sets its text.
        AppTesting.await(() -> tip.getText().toString().equals(activity.getString(R.string.type_password_to_sign_in)));
        assertEquals(activity.getString(R.string.type_password_to_sign_in), tip.getText().toString());
    }

    /**
     * Starts with the email to check as the "email" extra, which the check sends to the backend.
     */
    @Test
    public void checkedEmailThatIsRegisteredLeadsToSignIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckEmailActivity.class).putExtra("email", "desk@harbor-kayaks.test");
        ActivityController<CheckEmailActivity> controller = Robolectric.buildActivity(CheckEmailActivity.class, intent).setup();
        CheckEmailActivity activity = controller.get();

        // Pressing next sends the check; with a registered email the screen starts the sign-in
        // screen and finishes.
        activity.findViewById(R.id.btn_next).performClick();
        // Finishing is the last step of that path, so once it is seen the started intent has been
        // recorded.
        AppTesting.await(() -> activity.isFinishing());

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The checked email is handed to the sign-in screen as "username".
        assertEquals("desk@harbor-kayaks.test", login.getStringExtra("username"));
        controller.pause().stop().destroy();
    }
}
