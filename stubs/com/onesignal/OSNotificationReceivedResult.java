// Stand-in for the OneSignal Android SDK's received-notification wrapper
// (com.onesignal.OSNotificationReceivedResult) handed to NotificationExtenderService.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
