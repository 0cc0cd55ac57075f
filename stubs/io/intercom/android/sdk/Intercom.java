// Stand-in for the Intercom Android SDK's client (io.intercom.android.sdk.Intercom). Intercom's
// servers can't be reached here, so the messenger and help centre show nothing; the user
// registration is kept in memory and the unread count is always 0.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.List;

public class Intercom {
    private static final String TAG = "Intercom";

    private static Intercom client;

    private final List<UnreadConversationCountListener> unreadListeners = new ArrayList<>();
    private String userHash;
    private Registration registration;
    private boolean unidentifiedUser;

    private Intercom() {
    }

    /**
     * Starts a fresh client for this application; the keys are only needed by the real service.
     */
    public static void initialize(Application application, String apiKey, String appId) {
        client = new Intercom();
    }

    public static Intercom client() {
        return client;
    }

    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
        this.unidentifiedUser = false;
    }

    public void registerUnidentifiedUser() {
        this.registration = null;
        this.unidentifiedUser = true;
    }

    public void logout() {
        registration = null;
        userHash = null;
        unidentifiedUser = false;
    }

    public void displayMessenger() {
        Log.i(TAG, "Messenger requested; the Intercom service is not available here.");
    }

    public void displayHelpCenter() {
        Log.i(TAG, "Help centre requested; the Intercom service is not available here.");
    }

    public void addUnreadConversationCountListener(UnreadConversationCountListener listener) {
        unreadListeners.add(listener);
    }

    /**
     * There are no conversations without the service, so the count is 0. The kept listeners are
     * told the count as well.
     */
    public int getUnreadConversationCount() {
        int count = 0;
        for (UnreadConversationCountListener listener : new ArrayList<>(unreadListeners)) {
            listener.onCountUpdate(count);
        }
        return count;
    }
}
