/*
 * Uses seeded accounts against a local BackendServer and checks the dialogs the app shows for
 * their state. dialogText finds a view by id in the newest showing dialog, and each test polls it
 * until the dialog appears. One test follows an unverified email from the login field's delayed
 * check through the resent mail to its confirmation toast; the others sign in and open the console
 * for an unverified and a suspended account.
 */
package com.obmenia.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;
import testing.AppTesting;

/**
 * Jobs 2.9, 2.10, 2.11, 11.19: the seeded accounts whose state the app's checks turn on — an
 * unverified email, flagged while it is typed and stopped at the console, and a suspended account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStatesTest {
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

    /** The text view of this id in the newest dialog on screen that has one. */
    private static TextView dialogText(int id) {
        // Walks shown dialogs from newest to oldest so the latest one with this id wins; dismissed
        // dialogs stay in the list and are skipped by isShowing. Returning null when none matches
        // is what the await conditions poll on.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && dialog.findViewById(id) != null) return dialog.findViewById(id);
        }
        return null;
    }

    @Test
    public void unverifiedEmailIsFlaggedAsItIsTypedAndTheMailSentAgain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("unverified@tidepool-tours.test");
        // The check waits a second after the last keystroke.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The dialog can come after the delay has passed, so it is polled for rather than expected
        // at once.
        AppTesting.await(() -> dialogText(R.id.tv_tip) != null);
        assertTrue(dialogText(R.id.tv_tip).getText().toString().contains("unverified@tidepool-tours.test"));

        // Confirming asks for the mail again; the test waits for the mail the backend records,
        // then for the toast reporting it.
        dialogText(R.id.tv_confirm).performClick();
        AppTesting.await(() -> !backend.mails.isEmpty());

        assertEquals("unverified@tidepool-tours.test", backend.mails.get(0).get("to").getAsString());
        AppTesting.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.verify_email_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unverifiedTrialOlderThanAWeekIsStoppedAtTheConsole() throws Exception {
        AppTesting.signIn(backend, "unverified@tidepool-tours.test", "tide-pool-5");
        // The console is opened and left running; its check for this account brings up the verify
        // tip.
        Robolectric.buildActivity(AppConsoleActivity.class).setup();
        AppTesting.await(() -> dialogText(R.id.tv_tip) != null);

        assertTrue(dialogText(R.id.tv_tip).getText().toString().startsWith("Please verify your email"));
    }

    @Test
    public void suspendedAccountSeesTheNoticeWithTheDateItsDataIsKept() throws Exception {
        AppTesting.signIn(backend, "owner@closed-cove.test", "cove-closed-7");
        Robolectric.buildActivity(AppConsoleActivity.class).setup();
        AppTesting.await(() -> dialogText(R.id.tv_sub_title) != null);

        TextView subTitle = dialogText(R.id.tv_sub_title);
        // Title and tip are looked up from the subtitle's root view, so all three come from the
        // same dialog.
        assertEquals("Account suspended", ((TextView) subTitle.getRootView().findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) subTitle.getRootView().findViewById(R.id.tv_tip)).getText().toString().contains("Dec 31, 2027"));
    }
}
