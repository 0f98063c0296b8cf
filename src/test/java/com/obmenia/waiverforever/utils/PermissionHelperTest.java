/*
 * Drives PermissionHelper.onRequest through a refused camera request under Robolectric. The path
 * runs through the rationale dialog, the system permission request, the denied result, and then a
 * second dialog that opens the app's settings page. Both callbacks append to one list, so the test
 * can check that only the denial callback ran. The main looper is idled after each click so that
 * posted work has run before the next check reads its effect.
 */
package com.obmenia.waiverforever.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.ui.AppContext;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void refusalAtTheSystemPromptRunsOnDeniedThenOffersTheAppSettings() {
        // Robolectric creates a new application for each test, so AppContext is given the current
        // one before the helper runs.
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> outcome = new ArrayList<>();

        new PermissionHelper().onRequest(activity, () -> outcome.add("granted"), () -> outcome.add("denied"),
                "Camera is needed to take a photo", Manifest.permission.CAMERA);
        // The rationale, then the system prompt only after OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the OK click posted, so the permission request exists before it is read
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // Delivers a refusal with the request code and permissions of the request that was just
        // made, as the system would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // Drops any activities started so far, so the next started activity read below is the one
        // the settings button opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Only the denied callback ran, and it ran once; granted never did.
        assertEquals(List.of("denied"), outcome);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        // The intent targets this app's own details page through a package: URI built from the
        // activity's package name.
        assertEquals("package:" + activity.getPackageName(), opened.getDataString());
        // Clicking the button also dismissed the dialog.
        assertFalse(settings.isShowing());
    }
}
