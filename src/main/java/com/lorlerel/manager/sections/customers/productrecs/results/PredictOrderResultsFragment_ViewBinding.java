/*
 * Binds PredictOrderResultsFragment's four view fields to views found by ID in the given source
 * view, and clears them again on unbind; the base class does the same for the fields BaseFragment
 * declares.
 */
package com.lorlerel.manager.sections.customers.productrecs.results;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.fastscroller.FastScroller;

public class PredictOrderResultsFragment_ViewBinding extends BaseFragment_ViewBinding {
    private PredictOrderResultsFragment target;

    public PredictOrderResultsFragment_ViewBinding(PredictOrderResultsFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws if the ID is absent or the view is not of the given type, and the
        // quoted string names the field in that error.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.collectionName = Utils.findRequiredViewAsType(source, R.id.collectionName, "field 'collectionName'", WRTextView.class);
        target.collectionImage = Utils.findRequiredViewAsType(source, R.id.collectionImage, "field 'collectionImage'", SimpleDraweeView.class);
        target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
    }

    @Override
    public void unbind() {
        PredictOrderResultsFragment target = this.target;
        // A second unbind finds target already null and throws, so each binding can be cleared
        // only once.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.recyclerView = null;
        target.collectionName = null;
        target.collectionImage = null;
        target.fastScroller = null;

        // The base bindings are cleared last, after this class's own fields.
        super.unbind();
    }
}
