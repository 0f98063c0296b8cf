/*
 * Builds a data-only push message with an id, a title and a body, and hands it straight to a
 * service instance set up by Robolectric. It then reads the notification that the system's
 * notification manager recorded. The test checks its title, its text, and that tapping it opens
 * the welcome screen.
 */
package com.obmenia.waiverforever.cloudmessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;
import com.obmenia.waiverforever.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message, handed to the app's messaging service as the device does, shows as a notification that opens the app (13.5). */
@RunWith(RobolectricTestRunner.class)
public class CloudMessageServiceTest {

    @Test
    public void messageShowsANotificationThatOpensTheApp() {
        // The title and body travel as data entries rather than as a notification payload, so the
        // service has to build the notification from them itself.
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m-1")
                .addData("title", "Plan renewed").addData("body", "Your Pro plan renews today").build();

        Robolectric.setupService(CloudMessageService.class).onMessageReceived(message);

        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The lookup uses the hash of the message id as the notification id, so the service is
        // expected to post under that number; any other id gives null here, and the next line
        // fails with a NullPointerException.
        Notification shown = shadowOf(notifications).getNotification("m-1".hashCode());
        assertEquals("Plan renewed", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your Pro plan renews today", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // contentIntent is the PendingIntent that a tap fires; its shadow keeps the wrapped
        // Intent, whose component names the activity that opens.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
