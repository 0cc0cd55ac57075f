// Stand-in for Google Play services' fused location client
// (com.google.android.gms.location.FusedLocationProviderClient), answered by Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** A task whose result is the newest last-known location, or null when there is no fix. */
    public Task<Location> getLastLocation() {
        return new Task<>(LocationServices.lastLocation(context));
    }
}
