// Stand-in for Google Play services' nearby-place results
// (com.google.android.gms.location.places.PlaceLikelihoodBuffer), most likely first.
package com.google.android.gms.location.places;

import java.util.List;

public class PlaceLikelihoodBuffer extends PlacesBuffer<PlaceLikelihood> {
    PlaceLikelihoodBuffer(List<PlaceLikelihood> likelihoods) {
        super(likelihoods);
    }
}
