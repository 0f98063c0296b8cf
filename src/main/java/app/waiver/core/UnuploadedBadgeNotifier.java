/*
 * Shows or clears a notification that counts waivers not yet fully uploaded, refreshed from
 * onAppExit. For a logged-in user, notifyUnuploaded reads the count on a background thread. It
 * then either cancels notification 20 or posts it with the count and a tap action that opens
 * WelcomeActivity. cancelNotification removes the same id directly.
 */
package app.waiver.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.login.LoginManager;
import com.obmenia.waiverforever.utils.BackgroundExecutor;
import com.obmenia.waiverforever.welcome.WelcomeActivity;

import app.log.LogUtil;

/**
 * 角标提示
 *
 */
public class UnuploadedBadgeNotifier {

    private static final UnuploadedBadgeNotifier INSTANCE = new UnuploadedBadgeNotifier();

    private void notifyUnuploaded(Context context) {
        // Logged-out users get no update, so any earlier notification stays as it was.
        if (!LoginManager.instance.isLoggedIn()) {
            return;
        }

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                String CHANNEL_ID = context.getString(R.string.native_notification_channel_id);
                // 创建 channel
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Channels exist only on Android 8.0 (O) and later. Creating one that already
                    // exists does not make a duplicate, so this runs on every call.
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                            context.getString(R.string.native_notification_channel_name),
                            NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription(context.getString(R.string.native_notification_description));
                    notificationManager.createNotificationChannel(channel);
                }

                // Counting reads the database, which is why this work runs on BackgroundExecutor.
                int count = WaiverCacheManager.getInstance().getUnuploadedCount();

                if (count == 0) {
                    LogUtil.debug("UnUploadedWaiverBadgeNotification", "[sendNotificationIfNeeded] cancel notification");
                    // notify and both cancel paths share id 20, so each post replaces the previous
                    // one.
                    notificationManager.cancel(20);
                } else {
                    LogUtil.debug("UnUploadedWaiverBadgeNotification", "[sendNotificationIfNeeded] un uploaded count: " + count);

                    // A launcher-style intent aimed at WelcomeActivity, so a tap starts the app as
                    // if from its icon.
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    launchIntent.setClass(context, WelcomeActivity.class);

                    // FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent, and newer
                    // Android versions require FLAG_IMMUTABLE or FLAG_MUTABLE.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                            launchIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                    String message = context.getString(R.string.un_uploaded_waiver_notification_f, count);

                    NotificationCompat.Builder builder;

                    // Before O there are no channels, so the builder without a channel and the
                    // launcher icon are used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder = new NotificationCompat.Builder(context, CHANNEL_ID);
                        builder.setSmallIcon(R.drawable.ic_notification);
                    } else {
                        builder = new NotificationCompat.Builder(context);
                        builder.setSmallIcon(R.mipmap.ic_launcher);
                    }

                    // setNumber passes the count to launchers that show badge numbers, and
                    // setAutoCancel removes the notification when it is tapped.
                    builder.setContentTitle(context.getString(R.string.app_name))
                            .setContentText(message)
                            .setTicker(message)
                            .setNumber(count)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true);

                    notificationManager.notify(20, builder.build());
                }
            }
        });
    }

    public void cancelNotification(Context context) {
        LogUtil.debug("UnUploadedWaiverBadgeNotification", "[cancelNotification]");
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(20);
    }

    public void onAppExit(Context context) {
        LogUtil.debug("UnUploadedWaiverBadgeNotification", "[onAppExit]");
        notifyUnuploaded(context);
    }

    public static UnuploadedBadgeNotifier getInstance() {
        return INSTANCE;
    }
}
