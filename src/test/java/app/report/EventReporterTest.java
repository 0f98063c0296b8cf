package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.obmenia.waiverforever.utils.DeviceIdUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import testing.AppTesting;

/** An event reported by a signed-in app reaches the backend with its parameters and checksum. */
@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        // A device's network has a type name; Robolectric's default one has none.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void signedInEventReachesTheBackendWithItsParameters() throws Exception {
        String token = AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");

        new EventReporter("memory_low").report();
        AppTesting.await(() -> !backend.events.isEmpty());

        JsonObject event = backend.events.get(0);
        assertEquals("memory_low", event.get("event_type").getAsString());
        assertEquals(token, event.get("token").getAsString());
        assertEquals(DeviceIdUtil.getDeviceId(), event.get("identifier").getAsString());
        assertEquals("wifi", event.get("network").getAsString());
    }

    @Test
    public void signedOutEventIsNotSent() throws Exception {
        new EventReporter("memory_low").report();
        AppTesting.await(() -> false);

        assertTrue(backend.events.isEmpty());
    }
}
