package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * Recommendation wine associated with a recommendation
 */

public class RecWine extends BaseRecyclerViewItem implements Parcelable {

    /**
     * The wrapped wine supplies every value shown in the row and decides equality.
     */
    private Wine wine;

    public RecWine( Wine wine )
    {
        this.wine = wine;
    }

    /**
     * These fields are filled by id when the generated binding runs, so each id must exist in
     * row_rec_wine.
     */
    static class ViewHolder extends BaseRecyclerViewItem.ItemViewHolder
    {

        @BindView(R.id.wine_image)
        public SimpleDraweeView wineImageView;

        @BindView(R.id.price_view)
        public WRTextView priceView;

        @BindView(R.id.region)
        public WRTextView regionTextView;

        @BindView(R.id.grape)
        public WRTextView grapeTextView;

        @BindView(R.id.name)
        public WRTextView nameTextView;


        public ViewHolder( View view , FlexibleAdapter adapter )
        {
            super( view , adapter );
        }
    }

    /**
     * Rebuilds through the protected Parcel constructor, which must read fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<RecWine> CREATOR = new Parcelable.Creator<RecWine>() {
        @Override
        public RecWine createFromParcel(Parcel p) {
            return new RecWine(p);
        }

        @Override
        public RecWine[] newArray(int size) {
            return new RecWine[size];
        }
    };

    public Wine getWine()
    {
        return wine;
    }

    /**
     *
     * @return  layout to use for recommendation list view item
     */
    @Override
    public int getLayoutRes( )
    {
        return R.layout.row_rec_wine;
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

        ViewHolder holder = (ViewHolder) _holder;

        // Tag the image view with the image it shows
        holder.wineImageView.setTag( wine.getImage( false ) );
        // The image is requested at 70 by 90 dp in pixels, with wine_grid as the fallback
        // drawable.
        Tools.showImage( holder.wineImageView , wine.getImage( false ) , R.drawable.wine_grid , Tools.convertDpToPixel( 70.0F ) , Tools.convertDpToPixel( 90.0F ) );

        holder.grapeTextView.setText( wine.getGrape() );
        holder.nameTextView.setText( wine.getName() );
        holder.regionTextView.setText( wine.getRegion() );
        Tools.showOrHideTextView( wine.getPrice() , holder.priceView );

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first and the wine last; the Parcel constructor reads them back in
        // that same order.
        super.writeToParcel(dest, flags);

        dest.writeParcelable(this.wine, flags);
    }

    protected RecWine(Parcel in) {
        super( in );

        this.wine = in.readParcelable(Wine.class.getClassLoader());

    }

    /*
     *  Equal to a RecWine or Wine with the same id and most recent vintage
     */
    @Override
    public boolean equals(Object o) {
        if ( this == o ) return true;
        Wine _wine;
        // A RecWine is compared through its wrapped wine, so a RecWine can equal a plain Wine.
        if ( o instanceof RecWine ) _wine = ( (RecWine)o ).getWine();
        else if ( o instanceof Wine ) _wine = (Wine)o;
        else return false;
        // Both the id and the most recent vintage must match; this wine's vintage must not be
        // null, since equals is called on it.
        return (wine.getId() == _wine.getId() && wine.getMostRecentVintage().equals( _wine.getMostRecentVintage() ) );
    }

}
