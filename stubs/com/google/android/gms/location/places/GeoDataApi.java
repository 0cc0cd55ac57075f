// Stand-in for Google Play services' place search and details API
// (com.google.android.gms.location.places.GeoDataApi), answered by Android's Geocoder (see Places).
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoDataApi {

    GeoDataApi() {
    }

    /**
     * Places whose address matches the query. The bounds bias the order: places inside them come
     * first. The filter is not applied.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            String query, LatLngBounds bounds, Object filter) {
        List<Address> inside = new ArrayList<>();
        List<Address> outside = new ArrayList<>();
        for (Address address : Places.addressesNamed(client.getContext(), query)) {
            LatLng latLng = Places.latLngOf(address);
            if (bounds != null && latLng != null && bounds.contains(latLng)) {
                inside.add(address);
            } else {
                outside.add(address);
            }
        }
        inside.addAll(outside);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Address address : inside) {
            predictions.add(new AutocompletePrediction(Places.placeIdOf(address), Places.nameOf(address),
                    Places.secondaryTextOf(address)));
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(predictions));
    }

    /**
     * The place a prediction or nearby place named. A "geo:" id keeps its coordinates and takes name
     * and address from the Geocoder's address at that point; an address-text id is geocoded again.
     * The status fails when no coordinates are found.
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String placeId) {
        Context context = client.getContext();
        LatLng latLng = Places.latLngOfPlaceId(placeId);
        Place place = null;
        if (latLng != null) {
            List<Address> addresses = Places.addressesNear(context, latLng.latitude, latLng.longitude);
            String name = addresses.isEmpty() ? "" : Places.nameOf(addresses.get(0));
            String address = addresses.isEmpty() ? "" : Places.addressTextOf(addresses.get(0));
            place = new Place(placeId, name, address, latLng);
        } else {
            for (Address address : Places.addressesNamed(context, placeId)) {
                if (Places.latLngOf(address) != null) {
                    place = Places.placeOf(address);
                    break;
                }
            }
        }
        if (place == null) {
            return new PendingResult<>(new PlaceBuffer(new Status(Status.ERROR), Collections.emptyList()));
        }
        return new PendingResult<>(new PlaceBuffer(new Status(Status.SUCCESS), Collections.singletonList(place)));
    }
}
