/*
 * Base list item for FlexibleAdapter lists that can belong to a BaseRecyclerViewHeader section.
 * Its own layout and view-holder methods return empty values, so a subclass such as AutoRow
 * overrides them to supply a layout and holder. Items compare by identity only. Only the header is
 * written to a Parcel.
 */
package com.lorlerel.manager.base;

import android.animation.Animator;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class BaseRecyclerViewItem extends AbstractFlexibleItem<BaseRecyclerViewItem.ItemViewHolder> implements ISectionable<BaseRecyclerViewItem.ItemViewHolder, BaseRecyclerViewHeader>, Parcelable {

    private BaseRecyclerViewHeader header;

    public BaseRecyclerViewItem() {
    }

    public BaseRecyclerViewItem(BaseRecyclerViewHeader header) {
        this.header = header;
    }

    /**
     * 0 here means no layout, so a subclass must override this to be displayable.
     */
    @Override
    public int getLayoutRes() { return 0; }

    /**
     * Returns no holder; subclasses that render must create their own ItemViewHolder subclass.
     */
    @Override
    public ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) { return null; }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ItemViewHolder holder, int position, List payloads) {

    }

    @Override
    public boolean equals(Object o) {
        // Identity equality, so each item equals only itself.
        return this == o;
    }


    /**
     * Header for this item's section, or null when the item has no section.
     */
    @Override
    public BaseRecyclerViewHeader getHeader() {
        return header;
    }

    @Override
    public void setHeader(BaseRecyclerViewHeader header) {
        this.header = header;
    }

    /** PARCELABLE **/

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The header is nested as a Parcelable, so it is written through its own writeToParcel.
        dest.writeParcelable(this.header, flags);
    }

    protected BaseRecyclerViewItem(Parcel in) {
        // Uses the header class's class loader so the nested header can be rebuilt.
        this.header = in.readParcelable(BaseRecyclerViewHeader.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** VIEW HOLDER **/

    public static class ItemViewHolder extends FlexibleViewHolder {

        public ItemViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // ButterKnife resolves bindings by the holder's runtime class, so a subclass's fields
            // are bound here.
            ButterKnife.bind(this, view);
        }

        @Override
        public void scrollAnimators(List<Animator> animators, int position, boolean isForward) {
            super.scrollAnimators(animators, position, isForward);
        }
    }

}
