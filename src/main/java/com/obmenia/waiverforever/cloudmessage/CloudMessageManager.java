/*
 * Sets up push messaging. After confirming Google Play Services, it creates the notification
 * channel and registers the device's Firebase token with the server through WaiverApi. The
 * messaging service also calls syncPushToken when the token changes, so that method repeats the
 * Play Services check and skips users who are not logged in. The token fetch is asynchronous:
 * onTokenFetched runs on completion, and the server's reply is only logged, with no retry.
 */
package com.obmenia.waiverforever.cloudmessage;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.EmptyResponse;
import com.obmenia.waiverforever.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import app.api.WaiverApi;
import app.log.LogUtil;
import app.network.BaseCallback;
import retrofit2.Call;
import app.ui.AppContext;

public final class CloudMessageManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final CloudMessageManager instance = new CloudMessageManager();

    public static CloudMessageManager getInstance() {
        return instance;
    }

    private CloudMessageManager() {
    }

    public void initialize() {
        // Without Play Services, neither the channel nor the token is set up.
        if (!isPlayServicesAvailable()) {
            LogUtil.debug("CloudMessageManager", "Google Play Services is not available ");
            return;
        }

        createNotificationChannel();
        syncPushToken();
    }

    private boolean isPlayServicesAvailable() {
        int dialogStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppContext.getApplication());
        return dialogStatus == ConnectionResult.SUCCESS;
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android 8.0 (API 26); older versions need none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Context context = AppContext.getApplication();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(
                context.getString(R.string.cloud_notification_channel_id),
                context.getString(R.string.cloud_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription(context.getString(R.string.cloud_notification_description));
        // Creating a channel whose id already exists does not add a second one, so repeated
        // initialize calls leave a single channel.
        notificationManager.createNotificationChannel(notificationChannel);
    }


    void syncPushToken() {
        if (!isPlayServicesAvailable()) {
            LogUtil.error("CloudMessageManager", "[syncPushToken] Google Play Services is not available");
            return;
        }

        // Before login nothing is sent; only a later call to syncPushToken, from initialize or
        // onNewToken, can register the token.
        if (!LoginManager.instance.isLoggedIn()) {
            LogUtil.error("CloudMessageManager", "[syncPushToken] not login, ignore");
            return;
        }

        LogUtil.debug("CloudMessageManager", "[syncPushToken] fetchToken from firebase");
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> onTokenFetched(task));
    }

    private void onTokenFetched(Task<String> task) {
        // A failed fetch is logged with its cause and dropped.
        if (!task.isSuccessful()) {
            LogUtil.errorWithCause("CloudMessageManager", "[syncPushToken] error", task.getException());
            return;
        }

        String token = task.getResult();
        // A null token is logged and nothing is registered.
        if (token == null) {
            LogUtil.error("CloudMessageManager", "[syncPushToken] error, empty");
            return;
        }


        LogUtil.debugFormat("CloudMessageManager", "[syncPushToken] fetchToken success, token: %s", token);
        // Both outcomes are only logged; a failure is not retried here.
        WaiverApi.registerPushToken(token, new BaseCallback<EmptyResponse>() {
            @Override
            public void onSuccess(@NonNull Call<EmptyResponse> call, @NonNull EmptyResponse result) {
                LogUtil.debug("CloudMessageManager", "[syncPushToken] success");
            }

            @Override
            public void onError(@NonNull Call<EmptyResponse> call, @NonNull ErrorInfo error) {
                LogUtil.debug("CloudMessageManager", "[syncPushToken] failed, errorMsg: "+ error.getErrorMsg());
            }
        });

    }
}
