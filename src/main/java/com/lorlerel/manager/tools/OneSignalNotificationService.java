/*
 * Customises each OneSignal notification before it is shown. If the payload carries additional
 * data, a universal link in it supplies an import id and a collection id, and tapping the
 * notification then opens ImportRowsActivity for that import. Every notification gets the app's
 * small icon and colour. Returning true after displayNotification stops the SDK from showing its
 * own copy.
 */
package com.lorlerel.manager.tools;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;
import com.lorlerel.manager.R;
import com.lorlerel.manager.sections.imports.importrows.ImportRowsActivity;

import org.json.JSONException;

public class OneSignalNotificationService extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        OverrideSettings overrideSettings = new OverrideSettings();

        // Only the presence of additional data is checked. A missing "universal_link" throws
        // JSONException. A missing import_id or collection_id makes Long.parseLong(null) throw
        // NumberFormatException. Both are swallowed, so the notification is still shown, just
        // without a tap target.
        if (notification.payload.additionalData != null) {
            try {
                Log.d("Notification", "Import notification received!!");
                Uri uri = Uri.parse(notification.payload.additionalData.getString("universal_link"));
                long importId = Long.parseLong(uri.getQueryParameter("import_id"));
                long collectionId = Long.parseLong(uri.getQueryParameter("collection_id"));

                Intent intent = new Intent(WineRing.getAppContext(), ImportRowsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("import_id", importId);
                intent.putExtra("collection_id", collectionId);
                // The request code is the import id cast to int, so each import gets its own
                // PendingIntent. FLAG_UPDATE_CURRENT makes a second notification for the same
                // import replace the extras of the first.
                final PendingIntent pIntent = PendingIntent.getActivity(WineRing.getAppContext(), (int) importId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                overrideSettings.extender = new NotificationCompat.Extender() {
                    @Override
                    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                        return builder.setCategory(NotificationCompat.CATEGORY_REMINDER).setContentIntent(pIntent);
                    }
                };

            } catch (JSONException | NumberFormatException e) {
            }
        }

        // Keep the import extender (if any) and apply the app icon and color on top of it.
        final NotificationCompat.Extender importExtender = overrideSettings.extender;
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                builder.setSmallIcon(R.drawable.ic_notification).setColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.action));
                // The import extender runs after the icon and colour are set. It changes only the
                // category and the content intent, so both sets of settings survive.
                return importExtender != null ? importExtender.extend(builder) : builder;
            }
        };

        displayNotification(overrideSettings);

        return true;
    }
}
