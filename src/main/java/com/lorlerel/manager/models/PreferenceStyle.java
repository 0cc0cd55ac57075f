/*
 * Holds a customer's rating and ordering numbers for one wine style and shows them as a
 * FlexibleAdapter row. Static helpers sort lists with PreferenceStyleComparator in one of three
 * modes, then attach section headers keyed by wine type or rating type; headers are assigned by
 * comparing each item with the one before it, so sorting comes first. bindViewHolder fills the row
 * differently depending on which activity hosts the list, and filter matches search words against
 * the style's name and keywords. Name, wine type and keywords come from the nested Style, so
 * getName, getWineType, filter and the sorts need style to be set.
 */
package com.lorlerel.manager.models;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewHeader;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.sections.customers.preferences.PreferencesActivity;
import com.lorlerel.manager.sections.customers.recs.stylefood.StyleFoodActivity;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFilterable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PreferenceStyle extends BaseRecyclerViewItem implements Parcelable, IFilterable {

    private long id;
    private boolean refine;
    private boolean conflict;
    private int order_recommend;
    private int order_profile;
    private int rating;
    private String created_at;
    private String updated_at;
    private Style style;

    /**
     * Leaves style, created_at and updated_at null; setStyle must be called before getName,
     * getWineType, filter or any sort that reaches the name.
     */
    public PreferenceStyle(long id, boolean refine, boolean conflict, int order_recommend, int order_profile, int rating) {
        this.id = id;
        this.refine = refine;
        this.conflict = conflict;
        this.order_recommend = order_recommend;
        this.order_profile = order_profile;
        this.rating = rating;
    }

    /**
     * Copies another instance field by field; the Style reference is shared, not duplicated, so
     * changes to it show through both objects.
     */
    public PreferenceStyle(PreferenceStyle style) {
        this.id = style.getId();
        this.refine = style.isRefine();
        this.conflict = style.isConflict();
        this.order_recommend = style.getOrderRecommend();
        this.order_profile = style.getOrderProfile();
        this.created_at = style.getCreatedAt();
        this.updated_at = style.getUpdatedAt();
        this.style = style.getStyle();
        this.rating = style.getRating();
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public int getRating() {
        return rating;
    }

    /**
     * Maps the stored rating number through RatingType, so 3 gives LIKE and any value outside 0 to
     * 4 gives NONE.
     */
    public RatingType getRatingType() {
        return RatingType.getRatingTypeBasedOffRatingValue(rating);
    }

    public int getOrderProfile() {
        return order_profile;
    }

    public WineType getWineType() {
        return WineType.getWineTypeFromString(style.getType());
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return style.getName();
    }

    public boolean isRefine() {
        return refine;
    }

    public boolean isConflict() {
        return conflict;
    }

    public int getOrderRecommend() {
        return order_recommend;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public Style getStyle() {
        return style;
    }

    /**
     * Gives each style a header built from its wine type or, when isByWineType is false, from its
     * rating type. The running header is replaced only when the new one differs from the previous
     * item's, so neighbours with equal keys end up holding the very same header object. Items are
     * grouped this way only if the list is already sorted by that key. The list is changed in
     * place and returned.
     */
    public static ArrayList<PreferenceStyle> addHeadersToPreferenceStyles(ArrayList<PreferenceStyle> styles, boolean isByWineType) {
        BaseRecyclerViewHeader header = new BaseRecyclerViewHeader();
        BaseRecyclerViewHeader otherHeader;
        for (PreferenceStyle style : styles) {
            if (isByWineType) {
                otherHeader = new BaseRecyclerViewHeader(style.getWineType().getDrawable(), style.getWineType().getDisplayName());
            } else {
                otherHeader = new BaseRecyclerViewHeader(style.getRatingType().getDrawable(), style.getRatingType().getHeader());
            }

            if (!header.equals(otherHeader)) {
                header = otherHeader;
            }

            style.setHeader(header);
        }

        return styles;
    }

    /**
     * Works like addHeadersToPreferenceStyles with isByWineType true: every header is keyed on
     * wine type.
     */
    public static ArrayList<PreferenceStyle> addHeadersToRefineStyles(ArrayList<PreferenceStyle> styles) {
        BaseRecyclerViewHeader header = new BaseRecyclerViewHeader();
        BaseRecyclerViewHeader otherHeader;
        for (PreferenceStyle style : styles) {
            otherHeader = new BaseRecyclerViewHeader(style.getWineType().getDrawable(), style.getWineType().getDisplayName());

            if (!header.equals(otherHeader)) {
                header = otherHeader;
            }

            style.setHeader(header);
        }

        return styles;
    }

    /**
     * Sorts in place by order_recommend, then by name; rating and wine type are ignored.
     */
    public static ArrayList<PreferenceStyle> sortRecommendableStyles(ArrayList<PreferenceStyle> styles) {
        Collections.sort(styles, new PreferenceStyleComparator(false, false, true));

        return styles;
    }

    /**
     * Sorts in place by rating type in enum order (LOVE first, NONE last), then by order_profile,
     * then by name.
     */
    public static ArrayList<PreferenceStyle> sortPreferenceStyles(ArrayList<PreferenceStyle> styles) {
        Collections.sort(styles, new PreferenceStyleComparator(true, false, false));

        return styles;
    }

    /**
     * Sorts in place by wine type order, then by order_profile, then by name.
     */
    public static ArrayList<PreferenceStyle> sortRefineStyles(ArrayList<PreferenceStyle> styles) {
        Collections.sort(styles, new PreferenceStyleComparator(false, true, false));

        return styles;
    }

    /**
     * Each whitespace-separated word of the lowercased constraint must occur in the name or in the
     * style keywords; the first word that matches neither hides the item. For example, "dry crisp"
     * shows a style named "Crisp White" only if "dry" appears in its keywords.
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

            if (getName() != null && getName().toLowerCase().contains(word)) {
                visible = true;
            } else if (getStyle().getKeywords() != null && getStyle().getKeywords().toLowerCase().contains(word)) {
                visible = true;
            }

            if (!visible) {
                break;
            }
        }

        return visible;
    }

    /**
     * Orders styles by at most one primary key, then by an order number, then by name.
     * ratingMatters wins over wineTypeMatters when both are set, and orderRecommend chooses
     * order_recommend over order_profile as the second key.
     */
    public static class PreferenceStyleComparator implements Comparator<PreferenceStyle> {

        private boolean ratingMatters;
        private boolean wineTypeMatters;
        private boolean orderRecommend;

        public PreferenceStyleComparator(boolean ratingMatters, boolean wineTypeMatters, boolean orderRecommend) {
            this.ratingMatters = ratingMatters;
            this.wineTypeMatters = wineTypeMatters;
            this.orderRecommend = orderRecommend;
        }

        @Override
        public int compare(PreferenceStyle obj1, PreferenceStyle obj2) {
            // Null values sort last
            if (obj1 == null && obj2 == null) {
                return 0;
            } else if (obj1 == null) {
                return 1;
            } else if (obj2 == null) {
                return -1;
            }

            // Order by rating if rating is important
            if (ratingMatters) {
                // Enum compareTo follows declaration order, so a LOVE style sorts before a DISLIKE
                // one.
                if (obj1.getRatingType() != obj2.getRatingType()) {
                    return obj1.getRatingType().compareTo(obj2.getRatingType());
                }
            } else if (wineTypeMatters) {
                if (obj1.getWineType() != obj2.getWineType()) {
                    // Wine types are ranked by the number getOrder returns, smallest first, not by
                    // enum position.
                    return Integer.valueOf(obj1.getWineType().getOrder()).compareTo(obj2.getWineType().getOrder());
                }
            }

            // Order by order
            if (orderRecommend) {
                if (obj1.getOrderRecommend() != obj2.getOrderRecommend()) {
                    return Integer.valueOf(obj1.getOrderRecommend()).compareTo(obj2.getOrderRecommend());
                }
            } else {
                if (obj1.getOrderProfile() != obj2.getOrderProfile()) {
                    return Integer.valueOf(obj1.getOrderProfile()).compareTo(obj2.getOrderProfile());
                }
            }

            // Order by name
            return obj1.getName().compareToIgnoreCase(obj2.getName());
        }
    }

    /**
     * SOSO and DISLIKE count as unappealing and LOVE and LIKE as appealing; NONE is neither, so
     * both methods return false for an unrated style.
     */
    public boolean isUnappealing() {
        return getRatingType() == RatingType.DISLIKE || getRatingType() == RatingType.SOSO;
    }

    public boolean isAppealing() {
        return getRatingType() == RatingType.LOVE || getRatingType() == RatingType.LIKE;
    }

    public PreferenceStyle() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly; each boolean goes as one byte, 1
     * for true, and is read back as true when nonzero.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeByte(this.refine ? (byte) 1 : (byte) 0);
        dest.writeByte(this.conflict ? (byte) 1 : (byte) 0);
        dest.writeInt(this.order_recommend);
        dest.writeInt(this.order_profile);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        dest.writeParcelable(this.style, flags);
        dest.writeInt(this.rating);
    }

    protected PreferenceStyle(Parcel in) {
        this.id = in.readLong();
        this.refine = in.readByte() != 0;
        this.conflict = in.readByte() != 0;
        this.order_recommend = in.readInt();
        this.order_profile = in.readInt();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.style = in.readParcelable(Style.class.getClassLoader());
        this.rating = in.readInt();
    }

    public static final Creator<PreferenceStyle> CREATOR = new Creator<PreferenceStyle>() {
        @Override
        public PreferenceStyle createFromParcel(Parcel source) {
            return new PreferenceStyle(source);
        }

        @Override
        public PreferenceStyle[] newArray(int size) {
            return new PreferenceStyle[size];
        }
    };

    @Override
    public ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    /**
     * How the row looks depends on the hosting activity, found from the item view's context. In
     * PreferencesActivity the title greys out for unappealing ratings, the info button hides, and
     * the conflict and experience icons follow the conflict and refine flags. In StyleFoodActivity
     * only the info button shows. Any other host sets only the title text; icon visibility and
     * title colour stay as a recycled holder's previous item left them.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ItemViewHolder holder, int position, List payloads) {
        BaseAdapter baseAdapter = (BaseAdapter) adapter;
        final ViewHolder viewHolder = (ViewHolder) holder;

        // Set title
        viewHolder.titleTextView.setText(getName());

        // Show preferences specific views
        if (viewHolder.itemView.getContext() instanceof PreferencesActivity) {
            if (isUnappealing()) {
                viewHolder.titleTextView.setTextColor(Color.GRAY);
            } else {
                // Resets to the normal text colour so a recycled row that was grey does not stay
                // grey.
                viewHolder.titleTextView.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.text));
            }

            viewHolder.infoButton.setVisibility(View.GONE);

            if (isConflict()) {
                viewHolder.conflictButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.conflictButton.setVisibility(View.GONE);
            }

            if (isRefine()) {
                viewHolder.experienceButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.experienceButton.setVisibility(View.GONE);
            }
        } else if (viewHolder.itemView.getContext() instanceof StyleFoodActivity) {
            viewHolder.infoButton.setVisibility(View.VISIBLE);
            viewHolder.experienceButton.setVisibility(View.GONE);
            viewHolder.conflictButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_style;
    }

    static class ViewHolder extends ItemViewHolder {

        @BindView(R.id.title)
        public WRTextView titleTextView;

        @BindView(R.id.info_button)
        public ImageView infoButton;

        @BindView(R.id.conflict_button)
        public ImageView conflictButton;

        @BindView(R.id.experience_button)
        public ImageView experienceButton;

        public ViewHolder(View view, final FlexibleAdapter adapter) {
            super(view, adapter);

            // A tap on the info button reaches the adapter's supplementary click listener with 0
            // and the holder's adapter position at click time.
            infoButton.setOnClickListener(v -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(0, getFlexibleAdapterPosition()));
        }
    }
}
