/*
 * Lays items out in a two-column grid, but the span lookup's switch on the adapter's view type has
 * only a default case, so each item spans both columns and rows stack one per line.
 */
package com.lorlerel.manager.views;

import android.content.Context;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class GridLayoutManager extends androidx.recyclerview.widget.GridLayoutManager {

    public GridLayoutManager(Context context, FlexibleAdapter adapter) {
        super(context, 2);

        setSpanSizeLookup(new androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    default:
                        return 2;
                }
            }
        });
    }
}
