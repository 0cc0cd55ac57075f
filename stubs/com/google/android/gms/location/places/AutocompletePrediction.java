// Stand-in for Google Play services' place prediction
// (com.google.android.gms.location.places.AutocompletePrediction), made from a geocoded Address.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;

    AutocompletePrediction(String placeId, String primaryText, String secondaryText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The place's name; matched text is not styled, so the style may be null. */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return primaryText;
    }

    /** The rest of the address; matched text is not styled, so the style may be null. */
    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return secondaryText;
    }
}
