/*
 * Watches connectivity broadcasts and, once they settle, tells registered listeners whether the
 * device is online, then asks for an automatic waiver upload when it is. Loading the class
 * registers one instance with the application. onReceive schedules a delayed message on the main
 * thread, and handleMessage then runs checkNetworkState. The listener list is static, so every
 * instance shares it, and all access to it is guarded by locking on the list.
 */
package com.obmenia.waiverforever.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obmenia.waiverforever.utils.NetworkUtil;

import app.log.LogUtil;
import app.ui.AppContext;
import app.waiver.core.WaiverCacheManager;

import java.util.ArrayList;
import java.util.List;

public class NetworkChangedReceiver extends BroadcastReceiver implements Handler.Callback {

    private static final String TAG = "NetworkChangedReceiver";

    private static final List<NetworkListener> listeners = new ArrayList<>();

    /**
     * Set on every broadcast before the check is scheduled, so it is already filled in when
     * handleMessage runs.
     */
    private Context appContext;

    static {
        // Runs once, the first time the class is loaded.
        AppContext.getApplication().registerReceiver(
                new NetworkChangedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        );
    }

    public interface NetworkListener {
        void onNetworkChanged(boolean isConnected);
    }

    /**
     * Uses the main looper with this receiver as the callback, so the state check always runs on
     * the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    private void uploadWaiverOnConnected() {
        LogUtil.debug(TAG, "network connected, auto upload waiver");
        WaiverCacheManager.getInstance().uploadIfAutoEnabled(appContext, false, "networkChanged");
    }

    private void checkNetworkState() {
        boolean isConnected = NetworkUtil.isNetworkConnected(appContext);
        LogUtil.debug(TAG, "network changed, connected: " + isConnected);
        // Listeners hear both connected and disconnected results; the upload follows only a
        // connected one.
        notifyListeners(isConnected);
        if (isConnected) {
            uploadWaiverOnConnected();
        }
    }

    private void notifyListeners(boolean isConnected) {
        // Callbacks run while the lock is held and the list is being iterated, so a listener must
        // not add or remove listeners from inside onNetworkChanged.
        synchronized (listeners) {
            for(NetworkListener listener : listeners){
                listener.onNetworkChanged(isConnected);
            }
        }
    }

    public static void addListener(NetworkListener listener) {

        if (listener == null) {
            return;
        }

        synchronized (listeners) {
            // Duplicates are ignored, so a listener that is registered twice is still called only
            // once per change.
            if (listeners.contains((listener))) {
                return;
            }
            listeners.add(listener);
        }
    }

    public static void removeListener(NetworkListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only the code posted by onReceive is handled here; other messages return false and fall
        // through to the Handler.
        if(msg.what != 1000){
            return false;
        }
        checkNetworkState();
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        appContext = context.getApplicationContext();

        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // A pending check is replaced, so the state is read once, after the last broadcast.
            if (handler.hasMessages(1000)) {
                handler.removeMessages(1000);
            }
            // The delay is 3000 ms, so broadcasts at 0 s and 2 s lead to a single check at 5 s.
            handler.sendEmptyMessageDelayed(1000, 3 * 1000);
        }
    }
}
