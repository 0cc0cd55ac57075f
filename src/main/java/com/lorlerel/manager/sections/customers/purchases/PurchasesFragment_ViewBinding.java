/*
 * Connects PurchasesFragment's four view fields to views found by id in the inflated layout, after
 * the base class binds its own views, and clears those fields again on unbind.
 */
package com.lorlerel.manager.sections.customers.purchases;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

import eu.davidea.fastscroller.FastScroller;

public class PurchasesFragment_ViewBinding extends BaseFragment_ViewBinding {
    private PurchasesFragment target;

    public PurchasesFragment_ViewBinding(PurchasesFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup is required: a missing id, or a view of the wrong type, fails here rather
        // than leaving a null field.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
        target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
        target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
    }

    @Override
    public void unbind() {
        PurchasesFragment target = this.target;
        // target is nulled on the first unbind, so a second call throws instead of clearing the
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.searchView = null;
        target.appBarLayout = null;
        target.fastScroller = null;

        // The base class's bindings are released last, after this class's fields.
        super.unbind();
    }
}
