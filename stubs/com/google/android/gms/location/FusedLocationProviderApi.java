// Stand-in for Google Play services' client-based fused location API
// (com.google.android.gms.location.FusedLocationProviderApi), answered by Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /** The newest last-known location, or null when there is no fix. */
    public Location getLastLocation(GoogleApiClient client) {
        return LocationServices.lastLocation(client.getContext());
    }
}
