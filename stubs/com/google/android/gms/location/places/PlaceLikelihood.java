// Stand-in for Google Play services' nearby-place candidate
// (com.google.android.gms.location.places.PlaceLikelihood).
package com.google.android.gms.location.places;

public class PlaceLikelihood {
    private final Place place;

    PlaceLikelihood(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
