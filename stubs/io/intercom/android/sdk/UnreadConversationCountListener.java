// Stand-in for the Intercom Android SDK's unread-count callback
// (io.intercom.android.sdk.UnreadConversationCountListener).
package io.intercom.android.sdk;

public interface UnreadConversationCountListener {
    void onCountUpdate(int count);
}
