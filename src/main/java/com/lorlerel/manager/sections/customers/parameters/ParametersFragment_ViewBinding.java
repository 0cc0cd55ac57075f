/*
 * Connects ParametersFragment to its layout. The constructor looks up the list, search field, app
 * bar and fast scroller by id and assigns them to the fragment's fields. unbind clears them once
 * before the base binding unbinds its own views.
 */
package com.lorlerel.manager.sections.customers.parameters;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

import eu.davidea.fastscroller.FastScroller;

public class ParametersFragment_ViewBinding extends BaseFragment_ViewBinding {

    private ParametersFragment target;

    public ParametersFragment_ViewBinding(ParametersFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup fails at bind time, naming the field, if the id is missing or the view has
        // the wrong type.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
        target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
        target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
    }

    @Override
    public void unbind() {
        ParametersFragment target = this.target;
        // Guards against a double unbind, since target is nulled the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the fragment from holding views after the binding is cleared.
        target.recyclerView = null;
        target.searchView = null;
        target.appBarLayout = null;
        target.fastScroller = null;

        super.unbind();
    }
}
