// Stand-in for the Intercom Android SDK's user registration
// (io.intercom.android.sdk.identity.Registration): the identity handed to Intercom.client().
package io.intercom.android.sdk.identity;

public class Registration {
    private String userId;
    private String email;

    private Registration() {
    }

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withEmail(String email) {
        this.email = email;
        return this;
    }
}
