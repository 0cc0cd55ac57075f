// Stand-in for Google Play services' prediction results
// (com.google.android.gms.location.places.AutocompletePredictionBuffer).
package com.google.android.gms.location.places;

import java.util.List;

public class AutocompletePredictionBuffer extends PlacesBuffer<AutocompletePrediction> {
    AutocompletePredictionBuffer(List<AutocompletePrediction> predictions) {
        super(predictions);
    }
}
