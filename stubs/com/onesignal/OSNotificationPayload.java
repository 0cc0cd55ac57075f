// Stand-in for the OneSignal Android SDK's notification payload (com.onesignal.OSNotificationPayload):
// the extra data a received notification's sender attached.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    /** Extra key/value data sent with the notification, or null when there is none. */
    public JSONObject additionalData;
}
