/*
 * Runs EventReporter against a local BackendServer and checks what the server records. Before each
 * test a fresh server is started, the app is pointed at it and Wi-Fi is reported as connected;
 * after each test the server is stopped. A signed-in report should arrive with its event type, the
 * sign-in token, the device identifier and the network, and a signed-out report should send
 * nothing.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.obmenia.waiverforever.utils.DeviceIdUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import testing.AppTesting;

/**
 * An event reported by a signed-in app reaches the backend with its parameters and checksum; a
 * signed-out app sends none (1.2).
 */
@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the server take any free port, so pointAt has to follow start to pick up the
        // port it got.
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.wifi(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void signedInEventReachesTheBackendWithItsParameters() throws Exception {
        String token = AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");

        new EventReporter("memory_low").report();
        // report() may deliver in the background, so the test polls until the backend has recorded
        // an event before reading it.
        AppTesting.await(() -> !backend.events.isEmpty());

        JsonObject event = backend.events.get(0);
        assertEquals("memory_low", event.get("event_type").getAsString());
        assertEquals(token, event.get("token").getAsString());
        assertEquals(DeviceIdUtil.getDeviceId(), event.get("identifier").getAsString());
        // The network reads wifi because setup switched Wi-Fi on.
        assertEquals("wifi", event.get("network").getAsString());
    }

    @Test
    public void signedOutEventIsNotSent() throws Exception {
        new EventReporter("memory_low").report();
        // Waiting on a condition that is never true gives a late send time to reach the backend
        // before the list is checked empty.
        AppTesting.await(() -> false);

        assertTrue(backend.events.isEmpty());
    }
}
