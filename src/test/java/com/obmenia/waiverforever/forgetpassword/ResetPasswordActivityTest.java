/*
 * Drives the forgot-password screen against a local backend. The screen is launched with the email
 * as an extra, its submit button is clicked, and the test waits for the progress dialog to close
 * before it checks the outcome. A known address leads to the success screen, finishes the form and
 * leaves a mail in the backend's outbox. An unknown address keeps the form open, sends nothing and
 * shows the backend's message.
 */
package com.obmenia.waiverforever.forgetpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obmenia.waiverforever.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import testing.AppTesting;

/** Job 2.12: asking for a password-reset mail from the forgot-password screen; a refusal shows its reason. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Builds a fresh activity on each call, so each test sees only the intents its own activity
     * started.
     */
    private ResetPasswordActivity submit(String email) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class).putExtra("email", email);
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_submit).performClick();
        // The progress dialog stays up until the backend has answered.
        Dialog progress = ShadowDialog.getLatestDialog();
        AppTesting.await(() -> !progress.isShowing());
        return activity;
    }

    @Test
    public void registeredEmailGetsTheMailAndTheSuccessPage() throws Exception {
        ResetPasswordActivity activity = submit("owner@harbor-kayaks.test");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResetPasswordSuccessActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("owner@harbor-kayaks.test", started.getStringExtra("email"));
        // Index 0 is the first mail this backend sent since it started in setup.
        assertEquals("owner@harbor-kayaks.test", backend.mails.get(0).get("to").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownEmailStaysOnTheForm() throws Exception {
        ResetPasswordActivity activity = submit("nobody@harbor-kayaks.test");

        // Null means the activity has started nothing since it was created.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertTrue(backend.mails.isEmpty());
        // The backend's reason reaches the form.
        assertEquals("No account uses this email", ((TextView) activity.findViewById(R.id.tv_tip)).getText().toString());
    }
}
