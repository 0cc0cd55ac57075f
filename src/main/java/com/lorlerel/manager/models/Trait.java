package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A collection trait (for example "By the glass"). Some are reserved for LorleRel team users.
 */
public class Trait implements Parcelable {

    private long id;
    private String name;
    private boolean restrict_to_lorlerel;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isRestrictToLorleRel() {
        return restrict_to_lorlerel;
    }

    /**
     * Identity is the id alone: a collection's traits and its channel's available traits are
     * separate instances, and EditCollectionFragment removes one list from the other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Trait trait = (Trait) o;

        return id == trait.id;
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
        // The read order in Trait(Parcel) must match this write order.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeByte(this.restrict_to_lorlerel ? (byte) 1 : (byte) 0);
    }

    protected Trait(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.restrict_to_lorlerel = in.readByte() != 0;
    }

    public static final Creator<Trait> CREATOR = new Creator<Trait>() {
        @Override
        public Trait createFromParcel(Parcel source) {
            return new Trait(source);
        }

        @Override
        public Trait[] newArray(int size) {
            return new Trait[size];
        }
    };
}
