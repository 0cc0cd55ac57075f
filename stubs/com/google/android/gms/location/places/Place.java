// Stand-in for Google Play services' place (com.google.android.gms.location.places.Place), made
// from a geocoded android.location.Address (see Places).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    private final String id;
    private final CharSequence name;
    private final CharSequence address;
    private final LatLng latLng;

    Place(String id, CharSequence name, CharSequence address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    /** The place's coordinates, or null when the Geocoder gave none. */
    public LatLng getLatLng() {
        return latLng;
    }
}
