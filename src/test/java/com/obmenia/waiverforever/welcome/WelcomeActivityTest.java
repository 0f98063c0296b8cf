package com.obmenia.waiverforever.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.waiverforever.app.WaiverApp;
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

import app.onboarding.OnBoardingManager;
import backend.BackendServer;
import testing.AppTesting;
import user.CurrentUser;

/**
 * The launcher's routes, in the real application (WaiverApp), with the signed-in state the
 * stand-in backend issues stored where the app's login stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private BackendServer backend;
    private ActivityController<WelcomeActivity> controller;

    @Before
    public void pointAtBackend() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WaiverApp);
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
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
        OnBoardingManager.getInstance().setEnabled(true);
    }

    private Intent launch() {
        controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void loggedOutOpensTheLandingPage() {
        Intent started = launch();

        assertEquals(GuideActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void onboardingDueOpensTheConsoleDashboard() throws IOException {
        signIn("new-owner@harbor-kayaks.test", "first-day-1");

        Intent started = launch();

        assertEquals(AppConsoleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("DashboardTabFragment", started.getStringExtra("tabName"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }

    @Test
    public void signedInOpensTheKioskByDefault() throws IOException {
        signIn("owner@harbor-kayaks.test", "paddle-2024");

        Intent started = launch();

        assertEquals(DocumentActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void kioskAutoLaunchOffOpensTheConsole() throws IOException {
        signIn("owner@harbor-kayaks.test", "paddle-2024");
        SharedPrefUtils.setBoolean(RuntimeEnvironment.getApplication(), "sw_auto_launch_kiosk_mode", false);

        Intent started = launch();

        assertEquals(AppConsoleActivity.class.getName(), started.getComponent().getClassName());
        assertNull(started.getStringExtra("tabName"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }
}
