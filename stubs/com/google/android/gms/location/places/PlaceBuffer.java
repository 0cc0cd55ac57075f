// Stand-in for Google Play services' place-details results
// (com.google.android.gms.location.places.PlaceBuffer) with the status of the lookup.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceBuffer extends PlacesBuffer<Place> {
    private final Status status;

    PlaceBuffer(Status status, List<Place> places) {
        super(places);
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
