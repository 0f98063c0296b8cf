package com.obmenia.waiverforever.widget.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ui.AppContext;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangedReceiverTest {

    @Test
    public void listenersHearTheStateOnceThreeSecondsAfterTheLastChange() {
        Application application = RuntimeEnvironment.getApplication();
        AppContext.setApplication(application);
        List<Boolean> states = new ArrayList<>();
        NetworkChangedReceiver.NetworkListener listener = states::add;
        NetworkChangedReceiver.addListener(listener);

        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(states.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(true), states);
        NetworkChangedReceiver.removeListener(listener);
    }
}
