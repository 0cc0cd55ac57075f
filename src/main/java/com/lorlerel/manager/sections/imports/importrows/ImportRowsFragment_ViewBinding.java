/*
 * Connects ImportRowsFragment's list, search field, app bar and fast-scroller fields to views
 * found under the fragment's root view, after the base class has bound its own views. unbind nulls
 * those four fields and then defers to the base class. Calling unbind a second time throws,
 * because the target has already been cleared.
 */
package com.lorlerel.manager.sections.imports.importrows;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

import eu.davidea.fastscroller.FastScroller;

public class ImportRowsFragment_ViewBinding extends BaseFragment_ViewBinding {
    private ImportRowsFragment target;

    public ImportRowsFragment_ViewBinding(ImportRowsFragment target, View source) {
        super(target, source);

        this.target = target;

        // A missing view or one of the wrong type fails here, and the quoted field name is used in
        // the error.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
        // appBarLayout is held as a plain View, so only its presence is checked, not its type.
        target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
        target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
    }

    @Override
    public void unbind() {
        ImportRowsFragment target = this.target;
        // The target is cleared first, so a repeated unbind fails before touching any fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.searchView = null;
        target.appBarLayout = null;
        target.fastScroller = null;

        super.unbind();
    }
}
