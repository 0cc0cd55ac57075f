// Stand-in for the Intercom Android SDK's push helper (io.intercom.android.sdk.push.IntercomPushClient).
// Intercom's push service can't be reached here: tokens are not sent anywhere and Intercom pushes
// are recognised but not shown.
package io.intercom.android.sdk.push;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public class IntercomPushClient {
    private static final String TAG = "IntercomPushClient";

    public void sendTokenToIntercom(Application application, String token) {
        Log.i(TAG, "Push token " + token + " not sent; the Intercom service is not available here.");
    }

    /**
     * A push is Intercom's when its data names the Intercom SDK as its receiver.
     */
    public boolean isIntercomPush(Map<String, String> data) {
        return data != null && "intercom_sdk".equals(data.get("receiver"));
    }

    public void handlePush(Application application, Map<String, String> data) {
        Log.i(TAG, "Intercom push ignored; the Intercom service is not available here.");
    }
}
