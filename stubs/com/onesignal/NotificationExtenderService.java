// Stand-in for the OneSignal Android SDK's notification extender service
// (com.onesignal.NotificationExtenderService). A subclass sees each received notification in
// onNotificationProcessing and may show it itself through displayNotification, which builds a
// notification with NotificationCompat, lets the OverrideSettings extender fill it in and posts it.
// OneSignal's servers can't be reached here, so notifications come only from whoever calls
// onNotificationProcessing.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public abstract class NotificationExtenderService extends Service {
    private static final String CHANNEL_ID = "onesignal_default";
    private static final String CHANNEL_NAME = "Notifications";

    private static int nextNotificationId = 1;

    /** Changes applied to a notification before it is shown. */
    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    /**
     * Returns true when the subclass has shown the notification itself, so no default one is shown.
     */
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    protected final void displayNotification(OverrideSettings overrideSettings) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        if (overrideSettings != null && overrideSettings.extender != null) {
            builder.extend(overrideSettings.extender);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationManagerCompat.from(this).notify(nextNotificationId++, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
