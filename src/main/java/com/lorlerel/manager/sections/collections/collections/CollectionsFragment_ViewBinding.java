/*
 * Connects CollectionsFragment's four layout views to its fields after the base bindings run, and
 * clears them again on unbind.
 */
package com.lorlerel.manager.sections.collections.collections;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

import eu.davidea.fastscroller.FastScroller;

public class CollectionsFragment_ViewBinding extends BaseFragment_ViewBinding {

    private CollectionsFragment target;

    public CollectionsFragment_ViewBinding(CollectionsFragment target, View source)
    {
        super(target, source);
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has a different type,
        // naming the field in the message.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
        target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
        target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
    }

    @Override
    public void unbind()
    {
        CollectionsFragment target = this.target;
        // Calling unbind a second time throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fields are nulled so the fragment holds no views once its view hierarchy is gone.
        target.recyclerView = null;
        target.searchView = null;
        target.appBarLayout = null;
        target.fastScroller = null;

        super.unbind();
    }
}
