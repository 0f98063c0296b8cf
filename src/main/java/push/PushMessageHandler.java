package push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.obmenia.waiverforever.R;

import app.log.LogUtil;
import app.ui.AppContext;

/**
 * Shows a cloud message received while the app runs as a notification in the cloud channel.
 * Tapping it opens the app from its launcher screen.
 */
public class PushMessageHandler {

    public static void handleMessage(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        String title = notification != null ? notification.getTitle() : message.getData().get("title");
        String body = notification != null ? notification.getBody() : message.getData().get("body");
        LogUtil.debugFormat("PushMessageHandler", "[handleMessage] id: %s, title: %s", message.getMessageId(), title);
        // A message without text (data only) has nothing to show.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
            return;
        }

        Context context = AppContext.getApplication();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.cloud_notification_channel_id))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Each message keeps its own notification.
        int id = message.getMessageId() == null ? 0 : message.getMessageId().hashCode();
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
