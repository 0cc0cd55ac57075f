/*
 * Holds one location suggestion, made of a place id, primary and secondary text and optional
 * coordinates, and shows it as a row in a flexible list. The constructor fills only the id and the
 * texts, so latitude and longitude stay 0.0 until their setters run. bindViewHolder puts the
 * primary text in the title and passes the secondary text to showOrHideTextView. The row uses the
 * same row_location layout as LocCollection.
 */
package com.lorlerel.manager.models;

import android.os.Parcel;
import android.view.View;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class LocationAutoComplete extends BaseRecyclerViewItem {

    //region Properties and Constructor

    private String secondaryText;
    private String primaryText;
    private double lat;
    private double lon;
    private String placeId;

    public LocationAutoComplete(String placeId, String primaryText, String secondaryText) {
        this.secondaryText = secondaryText;
        this.primaryText = primaryText;
        this.placeId = placeId;
    }
    //endregion

    //region Getters and Setters

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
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

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    //endregion

    //region ViewHolder - Used for actual view for this class

    static class ViewHolder extends ItemViewHolder {

        @BindView(R.id.title)
        public WRTextView titleTextView;
        @BindView(R.id.subtitle)
        public WRTextView subtitleTextView;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }

    //endregion

    //region Adapter Methods - Used within the Adapter AND Overide

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ItemViewHolder holder, int position, List payloads) {
        BaseAdapter baseAdapter = (BaseAdapter) adapter;
        // The cast holds when the holder was made by this item's createViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;


        viewHolder.titleTextView.setText(getPrimaryText());
        Tools.showOrHideTextView(getSecondaryText(), viewHolder.subtitleTextView);

    }

    @Override
    public ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_location;
    }

    //endregion

    //region Parcelable Methods

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base data, then primary text, secondary text, latitude, longitude and place
        // id. The Parcel constructor must read in this same order, which differs from the order
        // the fields are declared in.
        super.writeToParcel(dest, flags);
        dest.writeString(primaryText);
        dest.writeString(secondaryText);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(placeId);
    }

    /**
     * Mirrors writeToParcel field by field. A read out of order would shift every later value; for
     * example, swapping the two doubles would exchange latitude and longitude.
     */
    protected LocationAutoComplete(Parcel in) {
        super(in);
        primaryText = in.readString();
        secondaryText = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        placeId = in.readString();
    }

    /**
     * Lets Parcel readers rebuild instances through the protected Parcel constructor and size
     * arrays of this type.
     */
    public static final Creator<LocationAutoComplete> CREATOR = new Creator<LocationAutoComplete>() {
        @Override
        public LocationAutoComplete createFromParcel(Parcel source) {
            return new LocationAutoComplete(source);
        }

        @Override
        public LocationAutoComplete[] newArray(int size) {
            return new LocationAutoComplete[size];
        }
    };

    //endregion
}
