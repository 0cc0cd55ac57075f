/*
 * Wraps one wine suggested as a match, together with its score, as a FlexibleAdapter list item
 * that fills a row from the wine, filters by search words and sorts by score. createViewHolder
 * builds the ViewHolder, whose view fields are bound by the time its constructor attaches the
 * brands button listener. bindViewHolder then copies the wine's name, grape, region, image and
 * price into those views and switches the card between selected and plain according to isChecked.
 * The item also travels as a Parcelable, with wine_id, score and wine written and read in the same
 * order.
 */
package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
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

public class PotentialMatch extends BaseRecyclerViewItem implements Parcelable, IFilterable {

    /**
     * Selection state read by bindViewHolder; it is not part of the parcel, so an item read back
     * from a parcel starts unchecked.
     */
    private boolean isChecked;
    private double score;
    private long wine_id;
    private Wine wine;

    public PotentialMatch() {
    }

    /**
     * Reads in exactly the order writeToParcel writes (wine_id, score, wine); changing one side
     * alone misreads every later field.
     */
    protected PotentialMatch(Parcel in) {
        wine_id = in.readLong();
        score = in.readDouble();
        wine = in.readParcelable(Wine.class.getClassLoader());
    }

    public static final Creator<PotentialMatch> CREATOR = new Creator<PotentialMatch>() {
        @Override
        public PotentialMatch createFromParcel(Parcel in) {
            return new PotentialMatch(in);
        }

        @Override
        public PotentialMatch[] newArray(int size) {
            return new PotentialMatch[size];
        }
    };

    public double getScore() {
        return score;
    }

    public Wine getWine() {
        return wine;
    }

    public void setWine(Wine wine) {
        this.wine = wine;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Two matches are equal when the superclass check passes and they share a wine_id; score, wine
     * and checked state play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        PotentialMatch that = (PotentialMatch) o;

        return wine_id == that.wine_id;

    }

    /**
     * Hashes wine_id alone by folding its upper 32 bits into the lower 32, so items that are equal
     * by wine_id share a hash.
     */
    @Override
    public int hashCode() {
        return (int) (wine_id ^ (wine_id >>> 32));
    }

    /**
     * Sorts the given list in place and returns that same list, lowest score first, with null
     * entries at the end.
     */
    public static ArrayList<PotentialMatch> sortImageRecs(ArrayList<PotentialMatch> imageRecs) {
        Collections.sort(imageRecs, new ImageRecComparator());

        return imageRecs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(wine_id);
        parcel.writeDouble(score);
        parcel.writeParcelable(wine, i);
    }

    /**
     * Splits the lowercased constraint on whitespace and keeps the item only if every word occurs
     * in at least one of name, region, brand, grape, type or wine group name. For example, "red
     * napa" passes a wine whose type holds "red" and whose region holds "napa", but the loop stops
     * and hides the item at the first word that matches nothing. The constraint must be a String,
     * or the cast throws.
     */
    @Override
    public boolean filter(Serializable constraintObj) {
        // Reset at each filter
        boolean visible = true;
        final String constraint = ((String)constraintObj).toLowerCase();
        final String[] words = constraint.split("\\s+");

        // Compare by searchable fields
        for (String word : words) {
            visible = false;

            if (getWine().getName() != null && getWine().getName().toLowerCase().contains(word)) {
                visible = true;
            } else if (getWine().getRegion() != null && getWine().getRegion().toLowerCase().contains(word)) {
                visible = true;
            } else if (getWine().getBrand() != null && getWine().getBrand().toLowerCase().contains(word)) {
                visible = true;
            } else if (getWine().getGrape() != null && getWine().getGrape().toLowerCase().contains(word)) {
                visible = true;
            } else if (getWine().getType() != null && getWine().getType().toLowerCase().contains(word)) {
                visible = true;
            } else if (getWine().getType() != null && getWine().getType().equalsIgnoreCase("Ros\u00e9") && word.equalsIgnoreCase("rose")) {
                visible = true;
            } else if (getWine().getWineGroup() != null && getWine().getWineGroup().getGroup().getName().toLowerCase().contains(word)) {
                visible = true;
            }

            if (!visible) {
                break;
            }
        }

        return visible;
    }

    @Override
    public ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ItemViewHolder holder, int position, List payloads) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        int variation = ((BaseAdapter) adapter).getVariation();

        // Set wine name, grape and region
        Tools.showOrHideTextView(getWine().getGrape(), viewHolder.grapeTextView);
        Tools.showOrHideTextView(getWine().getName(), viewHolder.nameTextView);
        Tools.showOrHideTextView(getWine().getRegion(), viewHolder.regionTextView);

        // Hide or show relative layout with Match option
        if (isChecked) {
            viewHolder.matchRL.setVisibility(View.VISIBLE);
            viewHolder.brandsButton.setVisibility(View.GONE);
            viewHolder.wineRL.setBackgroundResource(R.drawable.background_card_selected);
        } else {
            viewHolder.matchRL.setVisibility(View.GONE);

            // The brands button is hidden for adapter variation 1
            if (variation == 1) {
                viewHolder.brandsButton.setVisibility(View.GONE);
            } else {
                viewHolder.brandsButton.setVisibility(View.VISIBLE);
            }

            viewHolder.wineRL.setBackgroundResource(R.drawable.background_card);
        }

        viewHolder.wineImageView.setTag(wine.getImage(false));
        // Requests the wine image at 94 by 125 dp, converted to pixels for the current screen,
        // with the wine_grid drawable passed alongside.
        Tools.showImage(
                viewHolder.wineImageView,
                getWine().getImage(false),
                R.drawable.wine_grid,
                Tools.convertDpToPixel(94.0F),
                Tools.convertDpToPixel(125.0F)
        );

        // Set price
        Tools.showOrHideTextView(getWine().getPrice(), viewHolder.priceView);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_image_rec_wine;
    }

    static class ViewHolder extends ItemViewHolder {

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

        @BindView(R.id.matchRL)
        public RelativeLayout matchRL;

        @BindView(R.id.brandsButton)
        public WRTextView brandsButton;

        @BindView(R.id.wineRL)
        public RelativeLayout wineRL;

        public ViewHolder(View view, final FlexibleAdapter adapter) {
            super(view, adapter);

            // A tap on the brands button goes to the adapter's supplementary click listener with 0
            // and the holder's adapter position. The position is read at click time, so it stays
            // right after items move.
            brandsButton.setOnClickListener(v -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(0, getFlexibleAdapterPosition()));
        }

    }

    public static class ImageRecComparator implements Comparator<PotentialMatch> {

        /**
         * Sorts ascending by score, so 0.2 comes before 0.9; a null on either side sorts after
         * every non-null item.
         */
        @Override
        public int compare(PotentialMatch obj1, PotentialMatch obj2) {
            // Null values sort last
            if (obj1 == null && obj2 == null) {
                return 0;
            } else if (obj1 == null) {
                return 1;
            } else if (obj2 == null) {
                return -1;
            }

            return Double.compare(obj1.getScore(), obj2.getScore());
        }
    }
}
