package com.obmenia.appuprade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.template.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.ui.EventBus;
import backend.BackendServer;
import io.reactivex.disposables.Disposable;
import testing.AppTesting;

/**
 * The update check the console runs as it opens, with the stand-in backend offering a newer
 * version: the update dialog with the release note (13.1), Update now opening the store's page
 * (13.2), Later putting the tip off (13.3). Each test offers its own version, as the tip's last
 * showing outlives a test in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeDialogTest {
    private BackendServer backend;
    private final List<ActivityController<AppConsoleActivity>> opened = new ArrayList<>();
    /** The update checks finished. */
    private final AtomicInteger checks = new AtomicInteger();
    private Disposable checkEvents;

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        checkEvents = EventBus.getInstance().toObservable(UpgradeConstants.class).subscribe(event -> checks.incrementAndGet());
    }

    @After
    public void closeConsoles() {
        checkEvents.dispose();
        opened.forEach(controller -> controller.pause().stop().destroy());
        backend.stop();
    }

    /** Opens the console and waits for its update check. */
    private void openConsole() throws InterruptedException {
        int done = checks.get();
        opened.add(Robolectric.buildActivity(AppConsoleActivity.class).setup());
        AppTesting.await(() -> checks.get() > done);
    }

    /** The update dialog on screen, found by the release note the backend gives. */
    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(ViewIds.tv_message);
            if (dialog.isShowing() && message != null && "Bug fixes".contentEquals(message.getText())) return dialog;
        }
        return null;
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionIsOfferedOnOpenAndLaterPutsTheTipOff() throws Exception {
        backend.offerAppVersion("3.57.0");
        openConsole();
        Dialog dialog = updateDialog();
        assertNotNull(dialog);

        tap(dialog, ViewIds.tv_negative);
        assertFalse(dialog.isShowing());

        // Opened again the same day: no tip.
        openConsole();
        assertNull(updateDialog());
    }

    @Test
    public void updateNowOpensTheStoresPage() throws Exception {
        backend.offerAppVersion("3.58.0");
        openConsole();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // What the console started before: not asked here.
        }
        Dialog dialog = updateDialog();

        tap(dialog, ViewIds.tv_positive);

        assertFalse(dialog.isShowing());
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }
}
