/*
 * Checks the app's reaction when connectivity returns. After a sign-in with Wi-Fi then turned off,
 * one waiver is kept unsynced and the console opens on its Kiosk tab, where the offline tip shows.
 * Wi-Fi is then switched on and CONNECTIVITY_ACTION is broadcast twice, two seconds apart. The
 * looper clock advances in steps to show that the tip stays until three seconds have passed since
 * the last change. After that the tip is gone and the waiting waiver has reached the server.
 */
package com.obmenia.waiverforever.widget.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.bean.ResultDoc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;
import database.DocDatabase;
import testing.AppTesting;

/**
 * The app as the network comes back, once the connection has settled for three seconds: the
 * console's Kiosk tab drops its offline tip (13.6) and the waivers signed offline are uploaded
 * (6.7). One test: the receiver registers once a process, with the first test's application.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangedReceiverTest {
    private BackendServer backend;

    @Before
    public void signInOffline() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        // Wi-Fi is turned off only after the sign-in, so each test begins with a session but no
        // connection.
        AppTesting.wifi(false);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void networkBackHidesTheOfflineTipAndUploadsTheWaitingWaivers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Kept unsynced while offline; this is the waiver the reconnect should upload.
        ResultDoc signed = AppTesting.keepSignedWaiver("Ann", 3560400, 0);
        // tabName selects the Kiosk tab, where the offline tip is shown.
        Intent consoleOnKiosk = new Intent(app, AppConsoleActivity.class).putExtra("tabName", "NativeKioskFragment");
        TextView offlineTip = Robolectric.buildActivity(AppConsoleActivity.class, consoleOnKiosk).setup().get().findViewById(R.id.tv_error_tip);
        // Lets the tab's posted setup run, so the tip's visibility reflects the offline state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, offlineTip.getVisibility());

        AppTesting.wifi(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two seconds is under the three-second settle time, so nothing has reacted yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The connection changes once more before it settles.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Four seconds after the first broadcast but only two after the second, the tip still
        // shows, so the wait restarted with the second change.
        assertEquals(View.VISIBLE, offlineTip.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Four seconds have now passed since the last broadcast, more than three, so the tip is
        // hidden.
        assertEquals(View.GONE, offlineTip.getVisibility());
        // The upload runs asynchronously after the settle, so it is awaited through the local
        // row's synced flag.
        AppTesting.await(() -> DocDatabase.getInstance().getById(signed.getRowid()).isSynced());

        JsonObject uploaded = backend.waivers.get(backend.waivers.size() - 1).getAsJsonObject();
        // The upload is the server's newest waiver, and the first doc_content entry carries the
        // signer's first name.
        assertEquals("Ann", uploaded.getAsJsonObject("filled_form").getAsJsonArray("doc_content").get(0).getAsJsonObject().get("first_name").getAsString());
    }
}
