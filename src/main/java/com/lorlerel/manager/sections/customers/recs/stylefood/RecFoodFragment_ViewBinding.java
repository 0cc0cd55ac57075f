/*
 * Wires RecFoodFragment's three views from the fragment's root view and clears them on unbind. The
 * superclass handles the base fragment's fields. Every lookup is required, so a missing id or
 * wrong type fails when binding.
 */
package com.lorlerel.manager.sections.customers.recs.stylefood;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

public class RecFoodFragment_ViewBinding extends BaseFragment_ViewBinding {

    private RecFoodFragment target;

    /**
     * Unlike the activity binding, there is no decor-view fallback; the root must be supplied.
     */
    public RecFoodFragment_ViewBinding(RecFoodFragment target, View source) {
        super(target, source);

        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
        target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
    }

    @Override
    public void unbind() {
        RecFoodFragment target = this.target;
        // Unbinding twice throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.searchView = null;

        target.appBarLayout = null;

        super.unbind();
    }
}
