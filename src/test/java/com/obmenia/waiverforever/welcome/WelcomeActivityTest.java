/*
 * Starts WelcomeActivity inside the WaiverApp application, against a BackendServer started for
 * each test. It checks where the launcher sends the user and what else a launch sets off. Setup
 * points the app at the server and clears CurrentUser; tests that need a session sign in first.
 * launch builds the activity and returns the first intent it started. Side effects are read from
 * the server's recorded events and waivers, from CurrentUser and from the NotificationManager, and
 * AppTesting.await waits for the asynchronous ones. closeLauncher destroys the controller that
 * launch created, so every test must call launch.
 */
package com.obmenia.waiverforever.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.gson.JsonObject;

import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.waiverforever.app.WaiverApp;
import com.obmenia.waiverforever.bean.ResultDoc;
import com.obmenia.waiverforever.home.DocumentActivity;
import com.obmenia.waiverforever.utils.SharedPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import app.onboarding.OnBoardingManager;
import backend.BackendServer;
import database.DocDatabase;
import testing.AppTesting;
import user.CurrentUser;

/**
 * The app's start (1.1: every test starts WaiverApp and its launcher) and the launcher's routes
 * (1.3), in the real application, with the signed-in state the stand-in backend issues stored
 * where the app's login stores it; what a start does beside them: the account refreshed (1.4),
 * app use reported (1.2), waiting waivers uploaded on foreground (6.6) and the unsynced
 * notification on background (6.10).
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private BackendServer backend;
    private ActivityController<WelcomeActivity> controller;

    @Before
    public void pointAtBackend() throws Exception {
        // Fails early unless the running application is the app's own WaiverApp class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof WaiverApp);
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        // Clears any stored user, so a test that does not sign in starts signed out.
        CurrentUser.clear();
    }

    @After
    public void closeLauncher() {
        controller.destroy();
        backend.stop();
    }

    /** Signs this device in as LoginWorker does, onboarding enabled with it. */
    private void signIn(String username, String password) throws IOException {
        AppTesting.signIn(backend, username, password);
        // Onboarding is switched on after the sign-in; whether the dashboard route is then taken
        // depends on the account that signed in.
        OnBoardingManager.getInstance().setEnabled(true);
    }

    private Intent launch() {
        // setup runs create, start and resume, so by the time it returns the launcher has already
        // routed and started its next screen.
        controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The first activity the launcher started, or null if it started none.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void loggedOutOpensTheLandingPage() {
        Intent started = launch();

        assertEquals(GuideActivity.class.getName(), started.getComponent().getClassName());
        // The launcher finishes itself after routing.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void onboardingDueOpensTheConsoleDashboard() throws IOException {
        signIn("new-owner@harbor-kayaks.test", "first-day-1");

        Intent started = launch();

        assertEquals(AppConsoleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("DashboardTabFragment", started.getStringExtra("tabName"));
        // The flags are exactly NEW_TASK and CLEAR_TASK, which replace the whole task so that Back
        // cannot return to the launcher.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }

    @Test
    public void signedInOpensTheKioskByDefault() throws IOException {
        signIn("owner@harbor-kayaks.test", "paddle-2024");

        Intent started = launch();

        // With no kiosk auto-launch setting changed, a signed-in account goes straight to
        // DocumentActivity.
        assertEquals(DocumentActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void launchRefreshesTheAccountSettingsAndUser() throws Exception {
        signIn("owner@harbor-kayaks.test", "paddle-2024");
        // What an earlier start stored, since changed on the backend.
        CurrentUser.updateSettings("{\"marketplace\":\"global\",\"whiteLabelEnabled\":true}");
        // This is stale user data with is_main_admin set to false; the refresh must overwrite it
        // with the server's value.
        CurrentUser.setUser("{\"username\":\"owner@harbor-kayaks.test\",\"is_main_admin\":false}");

        launch();
        // Waits for the refreshed settings to arrive, seen as the plan no longer hiding vote
        // features.
        AppTesting.await(() -> !CurrentUser.plan().isVoteFeaturesHidden());

        assertFalse(CurrentUser.plan().isVoteFeaturesHidden());
        // The user record was refreshed as well, since main admin is now true.
        assertTrue(CurrentUser.getInstance().isMainAdmin);
    }

    @Test
    public void appUseIsReportedToTheBackend() throws Exception {
        // Wi-Fi is on, so the usage reports can reach the server.
        AppTesting.wifi(true);
        signIn("owner@harbor-kayaks.test", "paddle-2024");

        launch();
        // onLowMemory should produce memory_low, and pausing and stopping the launcher should
        // produce background.
        RuntimeEnvironment.getApplication().onLowMemory();
        controller.pause().stop();
        Set<String> types = new HashSet<>();
        // Collects distinct event types until there are at least five. Using a set ignores the
        // order and any repeats of the asynchronous reports.
        AppTesting.await(() -> {
            for (int i = 0; i < backend.events.size(); i++) types.add(backend.events.get(i).get("event_type").getAsString());
            return types.size() >= 5;
        });

        // NEW_INSTALL: the first start of this install.
        assertEquals(Set.of("NEW_INSTALL", "foreground", "ACTIVE_APP", "memory_low", "background"), types);
    }

    @Test
    public void foregroundUploadsTheWaiversSignedOffline() throws Exception {
        signIn("owner@harbor-kayaks.test", "paddle-2024");
        // A waiver signed and stored locally but not yet uploaded.
        ResultDoc signed = AppTesting.keepSignedWaiver("Ann", 3560400, 0);

        launch();
        // The foreground launch uploads it; the upload is done once the local row is marked
        // synced.
        AppTesting.await(() -> DocDatabase.getInstance().getById(signed.getRowid()).isSynced());

        // The upload is the server's newest waiver, and the first doc_content entry carries the
        // signer's first name.
        JsonObject uploaded = backend.waivers.get(backend.waivers.size() - 1).getAsJsonObject();
        assertEquals("Ann", uploaded.getAsJsonObject("filled_form").getAsJsonArray("doc_content").get(0).getAsJsonObject().get("first_name").getAsString());
    }

    @Test
    public void backgroundWithUnsyncedWaiversNotifiesUntilTheAppReturns() throws Exception {
        signIn("owner@harbor-kayaks.test", "paddle-2024");
        // With auto_upload off, both kept waivers stay unsynced when the app goes to the
        // background.
        SharedPrefUtils.setBoolean(RuntimeEnvironment.getApplication(), "auto_upload", false);
        AppTesting.keepSignedWaiver("Ann", 3560400, 0);
        AppTesting.keepSignedWaiver("Ben", 3560400, 0);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

        launch();
        controller.pause().stop();
        // Notification id 20 is posted asynchronously once the launcher has stopped.
        AppTesting.await(() -> shadowOf(notifications).getNotification(20) != null);

        Notification notification = shadowOf(notifications).getNotification(20);
        // The notification's number is the count of waiting waivers: two were kept.
        assertEquals(2, notification.number);
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification goes through the launcher, so the app routes again as on a
        // normal start.
        assertEquals(WelcomeActivity.class.getName(), tapped.getComponent().getClassName());

        controller.restart();
        // Coming back to the foreground cancels the notification.
        assertNull(shadowOf(notifications).getNotification(20));
    }

    @Test
    public void kioskAutoLaunchOffOpensTheConsole() throws IOException {
        signIn("owner@harbor-kayaks.test", "paddle-2024");
        // With kiosk auto-launch off, a signed-in account goes to the console instead of the
        // kiosk.
        SharedPrefUtils.setBoolean(RuntimeEnvironment.getApplication(), "sw_auto_launch_kiosk_mode", false);

        Intent started = launch();

        assertEquals(AppConsoleActivity.class.getName(), started.getComponent().getClassName());
        // No tab name is passed, unlike the onboarding route to the dashboard.
        assertNull(started.getStringExtra("tabName"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }
}
