/*
 * Models one active filter on the recommendations list as a removable chip. The key identifies the
 * filter and decides equality and hashing; filterObject supplies the visible label through
 * getName. bindViewHolder turns the label into the row text, adding a price prefix for price keys.
 * Tapping the row's cancel button reports the row's adapter position to the adapter's
 * supplementary click listener.
 */
package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.WRRemovableRL;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter for recommendations list
 */

public class RecsFilter extends BaseRecyclerViewItem implements Parcelable {

    /**
     * May be a list of PreferenceStyle, a Collection, a Food or a String; getName handles these
     * kinds.
     */
    private Object filterObject;
    private String key;

    public RecsFilter( String key , Object filterObject )
    {
        this.filterObject = filterObject;
        this.key = key;
    }

    public Object getFilterObject()
    {
        return filterObject;
    }

    public String getKey() {
        return key;
    }

    public void setFilterObject( Object filterObject ) {
        this.filterObject = filterObject;
    }

    public String getName()
    {
        // Have to handle the case of multiple styles here..
        if ( filterObject instanceof ArrayList ) {

            // An empty list also takes the else branch: zero styles or three styles both show the
            // multiple_styles string, and only exactly one shows that style's name.
            int num_styles = ( ( ArrayList ) filterObject ).size();
            if ( num_styles == 1 ) {
                return ( (ArrayList<PreferenceStyle>) filterObject ).get(0).getName();
            }
            else {
                return WineRing.getAppContext().getString( R.string.multiple_styles );
            }
        }
        else if ( filterObject instanceof Collection )
        {
            // This is the Collection type resolved from this package, since java.util.Collection
            // is not imported.
            return ( ( Collection ) filterObject ).getName();
        }
        else if ( filterObject instanceof Food  )
            return ( ( Food ) filterObject ).getName();
        else
            return ( String ) filterObject;
    }

    /*
     *  Filters with the same key (ignoring case) are equal
     */
    @Override
    public boolean equals(Object o) {

        if ( this == o ) return true;
        // getClass rather than instanceof, so an instance of a subclass never equals a plain
        // RecsFilter.
        if( o == null || getClass() != o.getClass() ) return false;

        RecsFilter filter = ( RecsFilter ) o;
        // Only the key counts: "Price_Min" and "price_min" are equal even when their filter
        // objects differ.
        return this.key.equalsIgnoreCase( filter.key );

    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;

        // Built from the key alone, folding each character's case the same way equalsIgnoreCase does.
        for ( int i = 0; i < this.key.length(); i++ )
            result = prime * result + Character.toLowerCase( Character.toUpperCase( this.key.charAt( i ) ) );
        return result;
    }

    static class ViewHolder extends BaseRecyclerViewItem.ItemViewHolder
    {

        @BindView(R.id.removableRL)
        public WRRemovableRL removableRL;

        public ViewHolder( View view , FlexibleAdapter adapter )
        {
            super( view , adapter );

            // removableRL is used right after super returns, so it must be bound by then or this
            // throws.
            removableRL.cancelButton.setOnClickListener( view1 -> {
                BaseAdapter baseAdapter = ( BaseAdapter ) adapter;
                // Passes 0 as the first argument and the current adapter position, so the listener
                // can find and remove this filter.
                baseAdapter.getSupplementaryOnItemClickListener( ).onSupplementaryItemClick( 0 , getFlexibleAdapterPosition() );
            } );
        }
    }

    public static final Parcelable.Creator<RecsFilter> CREATOR = new Parcelable.Creator<RecsFilter>() {
        @Override
        public RecsFilter createFromParcel(Parcel p) {
            return new RecsFilter(p);
        }

        @Override
        public RecsFilter[] newArray(int size) {
            return new RecsFilter[size];
        }
    };

    /**
     *
     * @return  layout to use for recommendation list view item
     */
    @Override
    public int getLayoutRes() {
        return R.layout.row_rec_filter;
    }

    /**
     * Get view holder to use for recommendation list view items
     * @param view          view to use for layout
     * @param adapter       adapter used with list view items
     * @return  view holder to use for these list view items
     */
    @Override
    public ItemViewHolder createViewHolder( View view , FlexibleAdapter adapter ) {
        return new ViewHolder( view , adapter );
    }

    @Override
    public void bindViewHolder( FlexibleAdapter adapter , ItemViewHolder _holder , int position , List payloads ) {

        BaseAdapter baseAdapter = ( BaseAdapter ) adapter;

        ViewHolder holder = (ViewHolder)_holder;

        // Example: key "PRICE_MIN" with filterObject "20" shows "> $20"; key "price_max" with "50"
        // shows "< $50".
        if ( key.equalsIgnoreCase( "price_min" ) )
            holder.removableRL.setText( "> $" + getName() );
        else if ( key.equalsIgnoreCase( "price_max" ) )
            holder.removableRL.setText( "< $" + getName() );
        else
            holder.removableRL.setText( getName() );

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Only the key is written after the superclass state, so after a Parcel round trip
        // filterObject is null and getName returns null through its final String cast.
        dest.writeString( this.key );
    }

    protected RecsFilter(Parcel in) {
        super( in );

        this.key = in.readString();
    }

}
