/*
 * Wires the fragment's views and confirm button for ButterKnife. The constructor looks up each
 * bound view by id in the inflated layout and assigns it to the fragment's fields, failing if a
 * required view is absent. It routes confirm clicks through a debouncing listener to
 * confirmClicked. unbind reverses all of this and can be called only once.
 */
package com.lorlerel.manager.sections.customers.peoplerecs.customers;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRCheckBox;

import eu.davidea.fastscroller.FastScroller;

public class PredictPromoteCustomersFragment_ViewBinding extends BaseFragment_ViewBinding {
    private PredictPromoteCustomersFragment target;

    private View confirmCustomersView;

    public PredictPromoteCustomersFragment_ViewBinding(PredictPromoteCustomersFragment target, View source) {
        super(target, source);
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
        target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
        target.selectAllCustomers = Utils.findRequiredViewAsType(source, R.id.selectAllCustomers, "field 'selectAllCustomers'", WRCheckBox.class);
        target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);

        confirmCustomersView = Utils.findRequiredView(source, R.id.confirm_customers, "method 'confirmClicked'");
        // DebouncingOnClickListener drops clicks that follow too closely on one another, so a
        // double tap doesn't send two prediction requests.
        confirmCustomersView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.confirmClicked();
            }
        });
    }

    @Override
    public void unbind() {
        PredictPromoteCustomersFragment target = this.target;
        // target doubles as the bound flag; it is nulled here, so a second unbind throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.searchView = null;
        target.appBarLayout = null;
        target.selectAllCustomers = null;
        target.fastScroller = null;

        // The listener is removed so the view no longer holds a reference back to the fragment.
        confirmCustomersView.setOnClickListener(null);
        confirmCustomersView = null;

        // The base class's bindings are cleared last, after this class's own.
        super.unbind();
    }
}
