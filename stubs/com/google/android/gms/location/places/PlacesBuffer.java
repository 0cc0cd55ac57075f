// Part of the stand-in for Google Play services' Places API: the list behind its result buffers
// (AutocompletePredictionBuffer, PlaceLikelihoodBuffer, PlaceBuffer). release() empties it.
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class PlacesBuffer<T> implements Iterable<T> {
    private final List<T> items;

    PlacesBuffer(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    public T get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    public void release() {
        items.clear();
    }
}
