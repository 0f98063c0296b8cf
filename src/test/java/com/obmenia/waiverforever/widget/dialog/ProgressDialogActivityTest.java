/*
 * Checks ProgressDialogActivity's static showProgress and clearProgress. showProgress starts the
 * activity, which shows a ProgressDialog with the message; clearProgress dismisses it and finishes
 * the activity. The second test clears before the activity is even created, so a screen that
 * starts after the work has ended must finish at once without showing anything.
 */
package com.obmenia.waiverforever.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The global "please wait" screen (sign-out, renew).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressDialogActivityTest {
    /**
     * Robolectric gives each test a new application and JUnit a new instance, so this field always
     * holds the current test's application.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void progressShowsUntilCleared() {
        ProgressDialogActivity.showProgress(application, "Signing out");
        Intent started = shadowOf(application).getNextStartedActivity();
        // Built from the intent showProgress started, as the system would launch it.
        ProgressDialogActivity activity = Robolectric.buildActivity(ProgressDialogActivity.class, started).setup().get();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Signing out", shadowOf(dialog).getMessage().toString());

        ProgressDialogActivity.clearProgress();
        // Clearing takes effect through the main looper, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenStartingAfterClearCloses() {
        ProgressDialogActivity.showProgress(application, "Renewing");
        Intent started = shadowOf(application).getNextStartedActivity();
        // Cleared while the screen has only been requested, not created.
        ProgressDialogActivity.clearProgress();

        ProgressDialogActivity activity = Robolectric.buildActivity(ProgressDialogActivity.class, started).setup().get();

        assertTrue(activity.isFinishing());
        // No dialog was ever shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
