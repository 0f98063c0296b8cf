package com.obmenia.waiverforever.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.waiverforever.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.network.TokenStore;
import backend.BackendServer;
import testing.AppTesting;
import user.CurrentUser;

/** Signing up for a free trial: the details form first, then the new organization, signed in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        CurrentUser.clear();
        TokenStore.clearTokens();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void newEmailOpensATrialOrganizationAndSignsIn() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.et_email);
        email.setText("sam@lakeside-dock.test");
        ((View) email.getParent()).performClick();
        activity.findViewById(R.id.btn_register).performClick();
        ShadowActivity shadow = shadowOf(activity);
        AppTesting.await(() -> shadow.peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult details = shadow.getNextStartedActivityForResult();
        assertEquals(details.intent, shadow.getNextStartedActivity()); // also logged as a plain start
        assertEquals(AdditionalInformationActivity.class.getName(), details.intent.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(AdditionalInformationActivity.class, details.intent).setup().get();
        ((EditText) info.findViewById(R.id.et_full_name)).setText("Sam Dock");
        ((EditText) info.findViewById(R.id.et_phone)).setText("555 0300");
        ((EditText) info.findViewById(R.id.et_company_name)).setText("Lakeside Dock");
        info.findViewById(R.id.btn_submit).performClick();
        shadow.receiveResult(details.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        AppTesting.await(() -> shadow.peekNextStartedActivity() != null);

        assertEquals(AppConsoleActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(LoginManager.instance.isLoggedIn());
        assertEquals("Lakeside Dock", CurrentUser.getInstance().getOrganization().name);
        // A trial owner still has to verify the email the backend mailed.
        assertFalse(CurrentUser.getInstance().isVerified());
        assertEquals("sam@lakeside-dock.test", backend.mails.get(0).get("to").getAsString());
    }
}
