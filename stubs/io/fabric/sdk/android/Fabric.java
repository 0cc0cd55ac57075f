// Stand-in for the Fabric SDK's entry point (io.fabric.sdk.android.Fabric). The kits it is given
// (Crashlytics) have no service to report to here, so starting them only logs.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.d(TAG, "kit started without a service: " + kit.getClass().getSimpleName());
        }
    }
}
