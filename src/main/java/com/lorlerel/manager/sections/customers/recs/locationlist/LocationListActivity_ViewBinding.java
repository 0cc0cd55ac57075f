/*
 * Wires LocationListActivity's four views from a root view, either the given one or the window's
 * decor view, and clears them again on unbind. The superclass binding handles the base activity's
 * fields. Each lookup is required, so a missing id or wrong view type fails when binding.
 */
package com.lorlerel.manager.sections.customers.recs.locationlist;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;

import eu.davidea.fastscroller.FastScroller;

public class LocationListActivity_ViewBinding extends BaseActivity_ViewBinding {

    private LocationListActivity target;

    public LocationListActivity_ViewBinding(LocationListActivity target) {
        // With no root given, the whole window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    public LocationListActivity_ViewBinding(LocationListActivity target, View source) {
        super(target, source);

        this.target = target;

        target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    }

    @Override
    public void unbind() {
        LocationListActivity target = this.target;
        // A second unbind throws, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.appBarLayout = null;
        target.recyclerView = null;
        target.fastScroller = null;
        target.searchView = null;

        // This class's fields are cleared before the base class clears its own.
        super.unbind();
    }
}
