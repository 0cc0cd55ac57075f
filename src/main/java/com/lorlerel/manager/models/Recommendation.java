/*
 * Holds one style's wine recommendation and turns it into list rows. getRecommendationListItems
 * puts this object first as a header row, followed by one RecWine per wine. Name and description
 * come from the attached Style, so setStyle must be called before getName or getDescription.
 * sortRecommendations reorders the style's foods and the wines. The object crosses process
 * boundaries as a Parcelable, written and read field by field in a fixed order.
 */
package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.sections.customers.preferences.RefineType;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommendation of wines for a style
 */

public class Recommendation extends BaseRecyclerViewItem implements Parcelable {

    private long style_id;
    private int order;
    private String message;
    private ArrayList<Wine> wines;
    private Style style;

    /**
     * transient only affects Java serialization; writeToParcel still writes this value with
     * writeSerializable.
     */
    private transient RefineType refineType;

    /**
     * Adds no views of its own; the header row layout is shown as inflated.
     */
    static class ViewHolder extends BaseRecyclerViewItem.ItemViewHolder
    {

        public ViewHolder( View view , FlexibleAdapter adapter )
        {
            super( view , adapter );
        }
    }

    /**
     * Delegates to style, so style must be set first.
     */
    public String getName() {
        return style.getName();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public String getDescription() {
        return style.getDescription();
    }

    public void setRefineType( RefineType refineType )
    {
        this.refineType = refineType;
    }

    public RefineType getRefineType()
    {
        return refineType;
    }

    /**
     * @return  this recommendation followed by one list item per wine
     */
    public List getRecommendationListItems()
    {
        // Example: with three wines the list has four items, this header and then three RecWine
        // rows; wines must not be null or the loop throws.
        List items = new ArrayList( );

        items.add( this );
        for ( Wine wine : wines )
            items.add( new RecWine( wine ) );

        return items;
    }

    public long getStyleId() {
        return style_id;
    }

    public int getOrder() {
        return order;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Wine> getWines() {
        return wines;
    }

    public Style getStyle() {
        return style;
    }

    public static final Parcelable.Creator<Recommendation> CREATOR = new Parcelable.Creator<Recommendation>() {
        @Override
        public Recommendation createFromParcel(Parcel p) {
            return new Recommendation(p);
        }

        @Override
        public Recommendation[] newArray(int size) {
            return new Recommendation[size];
        }
    };

    /**
     * The write order (long, int, String, typed Wine list, Style, RefineType) must match the
     * Parcel constructor exactly; any reordering shifts every later read.
     */
    @Override
    public void writeToParcel ( Parcel dest , int flags ) {

        dest.writeLong( this.style_id );
        dest.writeInt( this.order );
        dest.writeString( this.message );
        dest.writeTypedList( this.wines );
        dest.writeParcelable( this.style , flags );
        dest.writeSerializable( this.refineType );

    }

    public Recommendation() {}

    public void setWines(ArrayList<Wine> wines) {
        this.wines = wines;
    }

    protected Recommendation(Parcel in) {
        this.style_id = in.readLong();
        this.order = in.readInt();
        this.message = in.readString();
        this.wines = in.createTypedArrayList( Wine.CREATOR );
        this.style = in.readParcelable( Style.class.getClassLoader() );
        // readSerializable returns Object, so the cast relies on writeToParcel having stored a
        // RefineType or null here.
        this.refineType = ( RefineType ) in.readSerializable();

    }

    public void sortRecommendations()
    {
        // Foods are sorted in place on the Style, while the wines are sorted from a copy.
        Food.sortFoods( style.getFoods() );
        // sortWines gets a copy, not the list given to setWines, and the field is then replaced by
        // its result sorted by name.
        ArrayList<Wine> _wines = new ArrayList<Wine>( this.wines );
        this.wines = Wine.sortWines( _wines , WineSortType.NAME );

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     *
     * @return  layout to use for recommendation list view item
     */
    @Override
    public int getLayoutRes( )
    {
        return R.layout.row_rec_additional_info;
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

    /**
     * Left empty; the header row binds no data per position.
     */
    @Override
    public void bindViewHolder( FlexibleAdapter adapter , ItemViewHolder _holder , int position , List payloads ) {
    }

}
