// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics). No crash
// reports are sent from here; the user id and custom keys are written to the log instead.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setUserId(String identifier) {
        Log.d(TAG, "user id: " + identifier);
    }

    public void setCustomKey(String key, String value) {
        Log.d(TAG, key + ": " + value);
    }

    public void setCustomKey(String key, int value) {
        Log.d(TAG, key + ": " + value);
    }
}
