package com.lorlerel.manager.models;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * List row for one merchant lookup: a product from the merchant's site (name, bottle price, image
 * and landing page) mapped to one of our vintages. The row reports its three buttons as
 * supplementary actions 0 (open the landing page), 1 (refresh) and 2 (change the wine).
 */
public class ProductMapping extends BaseRecyclerViewItem {

    private long id;
    private long vintage_id;
    private String wine_name;
    private String bottle_price;
    private String image_url;
    private String landing_url;

    /**
     * Not part of the API JSON: the presenter attaches the wine that holds vintage_id.
     */
    private transient Wine wine;

    public long getId() {
        return id;
    }

    public long getVintage_id() {
        return vintage_id;
    }

    public String getWine_name() {
        return wine_name;
    }

    public String getBottle_price() {
        return bottle_price;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getLanding_url() {
        return landing_url;
    }

    public Wine getWine() {
        return wine;
    }

    public void setWine(Wine wine) {
        this.wine = wine;
    }

    /**
     * Identity is the id alone, so a refreshed copy from the server replaces the row it came from
     * (adapter.updateItem finds the row by equals).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductMapping that = (ProductMapping) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_product_mapping;
    }

    @Override
    public BaseRecyclerViewItem.ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, BaseRecyclerViewItem.ItemViewHolder holder, int position, List payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;

        Tools.showImage(viewHolder.image, getImage_url(), R.drawable.wine_grid, Tools.convertDpToPixel(60), Tools.convertDpToPixel(80));
        Tools.showOrHideTextView(getWine_name(), viewHolder.name);
        Tools.showOrHideTextView(getBottle_price(), viewHolder.price);

        // The mapped wine, with the year of the mapped vintage when the wine holds it.
        String mappedWine = null;
        if (wine != null) {
            mappedWine = wine.getName();
            Vintage vintage = wine.getVintageWithId(vintage_id);
            if (vintage != null) {
                mappedWine = mappedWine + " " + Tools.getVintageStringFromInt(vintage.getYear());
            }
        }
        Tools.showOrHideTextView(mappedWine, viewHolder.wine);
    }

    static class ViewHolder extends BaseRecyclerViewItem.ItemViewHolder {

        SimpleDraweeView image;
        WRTextView name;
        WRTextView price;
        WRTextView wine;
        WRTextView link;
        WRTextView refresh;
        WRTextView change;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
            price = view.findViewById(R.id.price);
            wine = view.findViewById(R.id.wine);
            link = view.findViewById(R.id.link);
            refresh = view.findViewById(R.id.refresh);
            change = view.findViewById(R.id.change);

            // Each button reports its action with the holder's position at click time.
            link.setOnClickListener(v -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(0, getFlexibleAdapterPosition()));
            refresh.setOnClickListener(v -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(1, getFlexibleAdapterPosition()));
            change.setOnClickListener(v -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(2, getFlexibleAdapterPosition()));
        }
    }
}
