/*
 * Handles Firebase Cloud Messaging callbacks for Intercom. A new token is saved through Tools and
 * registered with Intercom. Incoming messages are passed to Intercom only when Intercom recognises
 * them as its own; any other message is ignored here.
 */
package com.lorlerel.manager.tools;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.Map;

public class NotificationService extends FirebaseMessagingService {

    private final IntercomPushClient intercomPushClient = new IntercomPushClient();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Tools.saveFCMToken(token);
        intercomPushClient.sendTokenToIntercom(this.getApplication(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (intercomPushClient.isIntercomPush(data)) {
            intercomPushClient.handlePush(this.getApplication(), data);
        }
    }
}
