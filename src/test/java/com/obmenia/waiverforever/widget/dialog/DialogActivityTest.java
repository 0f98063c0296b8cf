/*
 * Checks DialogActivity.show called with the application as context. The call starts
 * DialogActivity with NEW_TASK, and that activity shows an AlertDialog built from the
 * DialogBuilder. Confirming the dialog runs the positive listener and finishes the activity.
 */
package com.obmenia.waiverforever.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A message shown from a non-Activity context (the sign-out refusal).
 */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Test
    public void messageFromTheApplicationShowsInItsOwnScreenUntilConfirmed() {
        Application application = RuntimeEnvironment.getApplication();
        List<String> clicks = new ArrayList<>();
        DialogActivity.show(application, new DialogActivity.DialogBuilder()
                .setTitle("Sign out")
                .setMessage("3 waivers are not uploaded yet")
                .setPositiveButton("OK", (dialog, which) -> clicks.add("ok")));

        Intent started = shadowOf(application).getNextStartedActivity();
        // An application context has no task of its own, so starting an activity from it needs
        // NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Robolectric records the started intent but does not launch it, so the activity is built
        // from that intent to see what it shows.
        ActivityController<DialogActivity> controller = Robolectric.buildActivity(DialogActivity.class, started).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("3 waivers are not uploaded yet", shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work, including the finish, run.
        shadowOf(Looper.getMainLooper()).idle();

        // The builder's listener ran exactly once.
        assertEquals(List.of("ok"), clicks);
        assertTrue(controller.get().isFinishing());
    }
}
