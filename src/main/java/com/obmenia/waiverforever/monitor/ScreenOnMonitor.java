/*
 * Turns screen broadcasts into an on/off flag and passes it to every listener in a static list, so
 * any number of receiver instances feed the same listeners. Only ACTION_SCREEN_ON counts as on,
 * and every other action received is reported as off. Listeners are called on the receiving thread
 * while the list's own monitor is held.
 */
package com.obmenia.waiverforever.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ScreenOnMonitor extends BroadcastReceiver {

    public interface ScreenStateListener {
        void onScreenStateChanged(boolean screenOn);
    }

    /**
     * Static, and guarded by synchronizing on the list itself in add, remove and dispatch.
     */
    private static final List<ScreenStateListener> listeners = new ArrayList<>();
    private static final Object lock = new Object();

    public static void addListener(ScreenStateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ScreenStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void dispatchScreenState(boolean on) {
        synchronized (listeners) {
            for (ScreenStateListener listener : listeners) {
                listener.onScreenStateChanged(on);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean screenOn;
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            LogUtil.debug("ScreenOnMonitor", "screen on: true");
            screenOn = true;
        } else {
            LogUtil.debug("ScreenOnMonitor", "screen on: false");
            screenOn = false;
        }
        dispatchScreenState(screenOn);
    }
}
