package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorlerel.manager.tools.Tools;

/**
 * A physical venue (a place found through the location search) linked to channels and
 * collections.
 */
public class Venue implements Parcelable {

    private long id;
    private String name;
    private String display_name;
    private double lat;
    private double lon;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return display_name;
    }

    /**
     * Whole miles from the device's most recent location, which the location screens store in
     * preferences (0, 0 until one is known).
     */
    public int getDistanceInMiles() {
        double lastLat = Tools.getSharedPreferences().getFloat("mostRecentLat", 0);
        double lastLon = Tools.getSharedPreferences().getFloat("mostRecentLon", 0);
        return Tools.calculateDistanceInMiles(lastLat, lastLon, lat, lon);
    }

    /**
     * Identity is the id alone: the venue a row holds and the one in the channel's list can be
     * separate instances from separate responses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Venue venue = (Venue) o;

        return id == venue.id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in Venue(Parcel) must match this write order.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.display_name);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
    }

    protected Venue(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.display_name = in.readString();
        this.lat = in.readDouble();
        this.lon = in.readDouble();
    }

    public static final Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel source) {
            return new Venue(source);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };
}
