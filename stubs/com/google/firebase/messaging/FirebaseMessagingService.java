// Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging.FirebaseMessagingService).
// Google's push service can't be reached here, so no token or message arrives on its own; a
// subclass overrides onNewToken and onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
