/*
 * Venue model with a name, a Google Maps place id and latitude and longitude, able to travel
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * four fields in the same order, and CREATOR rebuilds venues from a Parcel.
 */
package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;

public class APIVenue implements Parcelable {
    private String google_maps_id;
    private String name;
    private double lat;
    private double lon;

    /**
     * Only the name is set; the place id stays null and both coordinates stay 0.0 until their
     * setters are called.
     */
    public APIVenue(String name) {
        this.name = name;
    }

    public String getGoogleMapsId() {
        return google_maps_id;
    }

    public void setGoogleMapsId(String google_maps_id) {
        this.google_maps_id = google_maps_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is place id, name, lat, lon; the Parcel constructor must read in this same
        // order.
        dest.writeString(this.google_maps_id);
        dest.writeString(this.name);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
    }

    protected APIVenue(Parcel in) {
        // Reads in write order; a mismatch would silently swap values, for example lat and lon.
        this.google_maps_id = in.readString();
        this.name = in.readString();
        this.lat = in.readDouble();
        this.lon = in.readDouble();
    }

    public static final Creator<APIVenue> CREATOR = new Creator<APIVenue>() {
        @Override
        public APIVenue createFromParcel(Parcel source) {
            return new APIVenue(source);
        }

        @Override
        public APIVenue[] newArray(int size) {
            return new APIVenue[size];
        }
    };
}
