/*
 * Builds an event's parameters and, on report, sends them from a background executor through
 * WaiverApi. Before sending, it adds the session token, the time, the device id, waiver cache
 * counts, memory, version, platform, user agent, network type and a checksum. No token means
 * nothing is sent.
 */
package app.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.EmptyResponse;
import com.obmenia.waiverforever.utils.BackgroundExecutor;
import com.obmenia.waiverforever.utils.DeviceIdUtil;
import com.obmenia.waiverforever.utils.MemoryUtil;
import com.obmenia.waiverforever.utils.NetworkUtil;
import com.obmenia.waiverforever.utils.PackageUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.api.UserAgent;
import app.api.WaiverApi;
import app.log.LogUtil;
import app.network.BaseCallback;
import app.network.TokenStore;
import app.ui.AppContext;
import app.waiver.core.WaiverCacheManager;

public class EventReporter {

    private final String eventType;

    /**
     * ConcurrentHashMap rejects null values, so putting any null value, for example a null device
     * id, throws NullPointerException.
     */
    protected final Map<String, Object> params = new ConcurrentHashMap<>();

    public EventReporter(@NonNull String eventType) {
        this.eventType = eventType;
        params.put("event_type", eventType);
    }

    private void sendEvent() {
        String token = TokenStore.getToken();
        // Checked on the background thread when the task runs, not when report() is called.
        if (TextUtils.isEmpty(token)) {
            LogUtil.debug("WF-Event-" + eventType, "not login, ignore");
            return;
        }
        // Seconds, and the same value goes into the checksum as a decimal string.
        long timestamp = System.currentTimeMillis() / 1000;
        String iid = DeviceIdUtil.getDeviceId();
        // This is the field itself, so the added keys stay on this instance, and a second report
        // overwrites them.
        Map<String, Object> params = this.params;
        params.put("token", token);
        params.put("timestamp", timestamp);
        params.put("identifier", iid);
        params.put("unsynced_waiver", WaiverCacheManager.getInstance().getUnuploadedCount());
        params.put("local_waiver", WaiverCacheManager.getInstance().getDocCount());
        params.put("memory_used", MemoryUtil.getUsedMemory(AppContext.getApplication()));
        params.put("memory_free", MemoryUtil.getAvailableMemory(AppContext.getApplication()));
        params.put("app_version", "3.56.4");
        params.put("platform", "Android" + "_" + PackageUtil.getChannel());
        params.put("ua", UserAgent.userAgent());
        params.put("network", NetworkUtil.getNetworkType(AppContext.getApplication()));
        // checksum over identifier, token, timestamp and salt
        params.put("checksum", DeviceIdUtil.md5Hex(iid + token + timestamp + "YOUR_CHECKSUM_SALT"));

        // Both callbacks only log; a failed report is not retried.
        WaiverApi.reportEvent(params, new BaseCallback<EmptyResponse>() {
            @Override
            public void onSuccess(@NonNull retrofit2.Call<EmptyResponse> call, @NonNull EmptyResponse data) {
                LogUtil.debug("WF-Event-" + eventType, "report success");
            }

            @Override
            public void onError(@NonNull retrofit2.Call<EmptyResponse> call, @NonNull ErrorInfo error) {
                LogUtil.debug("WF-Event-" + eventType, "report fail: " + error.msg + ", " + error.throwable);
            }
        });
    }

    public void report() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                sendEvent();
            }
        };
        // report() returns at once; sendEvent runs later on the executor.
        BackgroundExecutor.execute(runnable);
    }
}
