/*
 * Sets up the app once per process: crash reporting, image loading, the local database helper,
 * Intercom, OneSignal and analytics. It also exposes the application context and the analytics
 * instance statically. Both static getters return null until onCreate has run.
 */
package com.lorlerel.manager.tools;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;
import io.intercom.android.sdk.Intercom;

public class WineRing extends MultiDexApplication {
    private static Context mAppContext;
    private static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else, so getAppContext works for code called later in this method.
        setAppContext(getApplicationContext());

        // The device name is compared case-insensitively by containment. For example, "asus Nexus
        // 5X" contains "ASUS NEXUS 5", so crash reporting is skipped on that device too.
        if(!Tools.getDeviceName().toUpperCase().contains("Full Android on Emulator".toUpperCase())
                && !Tools.getDeviceName().toUpperCase().contains("GI-I9500_TMMARS".toUpperCase())
                && !Tools.getDeviceName().toUpperCase().contains("Batmobile".toUpperCase())
                && !Tools.getDeviceName().toUpperCase().contains("asus Nexus 5".toUpperCase())) {
            Fabric.with(this, new Crashlytics());
        }

        Fresco.initialize(this);

        // This must run before any caller of DBHelper.getInstance, such as the upload service.
        DBHelper.initializeInstance(new DBHelper.SQLiteOpenHelper());
        Intercom.initialize(this, "INTERCOM_API_KEY", "INTERCOM_APP_ID");

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        // SDK user properties are set only when a user is already logged in.
        if (Tools.isUserLoggedIn()) {
            Tools.addSDKProperties(Tools.getUser());
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    /**
     * An instance method that writes a static field. It is called from onCreate.
     */
    public void setAppContext(Context mAppContext) {
        WineRing.mAppContext = mAppContext;
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }
}
