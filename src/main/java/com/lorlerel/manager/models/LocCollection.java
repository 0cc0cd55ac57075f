/*
 * Wraps a Collection so it can appear as a row in a flexible list and can be filtered, sorted and
 * parceled. Filtering, equality and hashing all defer to the wrapped collection, so two wrappers
 * around equal collections count as the same item. sortLocCollections orders a list with
 * LocCollectionComparator, and bindViewHolder shows the collection's name and venue in the row.
 */
package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFilterable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocCollection extends BaseRecyclerViewItem implements Parcelable, IFilterable {

    //region Properties and Constructor

    private Collection collection;

    public LocCollection(Collection collection) {
        this.collection = collection;
    }

    //endregion

    //region LocCollection Utility

    public static ArrayList<LocCollection> sortLocCollections(ArrayList<LocCollection> locCollections) {
        // Sorts the given list in place and returns that same list, not a copy.
        Collections.sort(locCollections, new LocCollection.LocCollectionComparator());
        return locCollections;
    }

    @Override
    public boolean filter(Serializable constraint) {
        return getCollection().filter(constraint);
    }

    //endregion

    //region Getters

    public Collection getCollection() {
        return collection;
    }

    //endregion

    //region Utility

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;

        if (obj instanceof Collection) {
            return ((Collection) obj).equals(collection);
        } else if (obj instanceof LocCollection) {
            return ((LocCollection) obj).collection.equals(collection);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the wrapped collection's hash, or 0 when it is null, so it stays consistent with
        // equals.
        return collection != null ? collection.hashCode() : 0;
    }

    //endregion

    //region Sorting

    public static class LocCollectionComparator implements Comparator<LocCollection> {

        @Override
        public int compare(LocCollection o1, LocCollection o2) {
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 == null) {
                return 1;
            } else if (o2 == null) {
                return -1;
            } else {
                if (o2.getCollection().getStartDate().compareTo(o1.getCollection().getStartDate()) == 0) {
                    return Tools.alphaSortIgnoreThe(o1.getCollection().getName(), o2.getCollection().getName());
                } else {
                    return o2.getCollection().getStartDate().compareTo(o1.getCollection().getStartDate());
                }
            }
        }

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
        ViewHolder viewHolder = (ViewHolder) holder;

        // The title is set straight from the collection name, while the venue name goes through
        // showOrHideTextView.
        viewHolder.titleTextView.setText(collection.getName());
        Tools.showOrHideTextView(collection.getVenueName(), viewHolder.subtitleTextView);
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
        // Writes the base item's data, then the wrapped collection. The Parcel constructor reads
        // them in the same order and rebuilds the collection with Collection's class loader.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.collection, flags);
    }

    protected LocCollection(Parcel in) {
        super(in);
        this.collection = in.readParcelable(Collection.class.getClassLoader());
    }

    public static final Parcelable.Creator<LocCollection> CREATOR = new Parcelable.Creator<LocCollection>() {
        @Override
        public LocCollection createFromParcel(Parcel source) {
            return new LocCollection(source);
        }

        @Override
        public LocCollection[] newArray(int size) {
            return new LocCollection[size];
        }
    };

    //endregion

}
