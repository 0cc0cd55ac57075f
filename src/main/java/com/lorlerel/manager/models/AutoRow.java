/*
 * Enabled and selectable list row that shows a single line of text. createViewHolder makes an
 * AutoRow.ViewHolder, whose title view is bound by the base holder's constructor, and
 * bindViewHolder casts it back to fill the title. The geography flag decides whether the
 * breadcrumb or the name is shown.
 */
package com.lorlerel.manager.models;

import android.view.View;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class AutoRow extends BaseRecyclerViewItem {

    private boolean geography;
    private String name;
    private String breadcrumb;

    public AutoRow(String name) {
        // Both flags are set up front so the adapter lets the row be clicked and selected.
        this.setEnabled(true);
        this.setSelectable(true);
        this.name = name;
    }

    public String getName() { return name; }

    public String getBreadcrumb() { return breadcrumb; }

    public void setGeography(boolean geography) { this.geography = geography; }

    @Override
    public int getLayoutRes() { return R.layout.row_item; }

    @Override
    public BaseRecyclerViewItem.ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) { return new ViewHolder(view, adapter); }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, BaseRecyclerViewItem.ItemViewHolder holder, int position, List payloads) {
        // The adapter must be a BaseAdapter, or this cast throws ClassCastException.
        BaseAdapter baseAdapter = (BaseAdapter) adapter;
        // Safe only because createViewHolder always returns this ViewHolder type for rows of this
        // item.
        ViewHolder viewHolder = (ViewHolder) holder;

        // With geography set the breadcrumb is shown, otherwise the name; a null value shows as
        // empty text.
        if (geography) {
            viewHolder.titleTextView.setText(breadcrumb);
        } else {
            viewHolder.titleTextView.setText(name);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    static class ViewHolder extends BaseRecyclerViewItem.ItemViewHolder {

        @BindView(R.id.title_textview)
        public WRTextView titleTextView;

        /**
         * Binding of titleTextView happens in the base ItemViewHolder constructor called here.
         */
        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }
}
