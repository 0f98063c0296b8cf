/*
 * Receives Firebase messages and hands each to PushMessageHandler. On a token change it asks
 * CloudMessageManager to resync, which fetches the token itself instead of using the one passed
 * in.
 */
package com.obmenia.waiverforever.cloudmessage;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import push.PushMessageHandler;

public class CloudMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        PushMessageHandler.handleMessage(remoteMessage);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        CloudMessageManager.getInstance().syncPushToken();
    }
}
