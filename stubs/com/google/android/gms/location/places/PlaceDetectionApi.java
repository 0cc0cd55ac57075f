// Stand-in for Google Play services' current-place API
// (com.google.android.gms.location.places.PlaceDetectionApi): the places the Geocoder gives at the
// device's last known location (see Places and LocationServices).
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class PlaceDetectionApi {

    PlaceDetectionApi() {
    }

    /**
     * Places at the last known location, in the Geocoder's order; none when there is no fix. The
     * filter is not applied.
     */
    public PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(GoogleApiClient client, Object filter) {
        List<PlaceLikelihood> likelihoods = new ArrayList<>();
        Location location = LocationServices.FusedLocationApi.getLastLocation(client);
        if (location != null) {
            for (Address address : Places.addressesNear(client.getContext(), location.getLatitude(),
                    location.getLongitude())) {
                likelihoods.add(new PlaceLikelihood(Places.placeOf(address)));
            }
        }
        return new PendingResult<>(new PlaceLikelihoodBuffer(likelihoods));
    }
}
