// Stand-in for the Fabric Crashlytics kit (com.crashlytics.android.Crashlytics), handed to
// io.fabric.sdk.android.Fabric.with. No crash reports are sent from here.
package com.crashlytics.android;

public class Crashlytics {
}
