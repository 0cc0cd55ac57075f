/*
 * Butter Knife binding for CollectionDetailsFragment. The constructor first lets the base binding
 * bind the inherited views, then looks up this fragment's views by id. It routes clicks on the
 * filter and clear-filter buttons to `filterClicked` and `clearFilterClicked` through debouncing
 * listeners. unbind may run once only; it nulls the fragment's view fields, removes both listeners
 * and then unbinds the base class.
 */
package com.lorlerel.manager.sections.collections.collection;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;

import eu.davidea.fastscroller.FastScroller;

public class CollectionDetailsFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Kept so unbind can null the fields; set to null there to mark the binding as cleared.
     */
    private CollectionDetailsFragment target;

    /**
     * The clickable views are kept separately so unbind can remove their listeners.
     */
    private View filterButtonView;
    private View clearFilterButtonView;

    public CollectionDetailsFragment_ViewBinding(CollectionDetailsFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each required lookup throws if the id is missing from the layout or the view has the
        // wrong type.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
        target.collectionImageView = Utils.findRequiredViewAsType(source, R.id.collection_image, "field 'collectionImageView'", SimpleDraweeView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.filter_button, "field 'filterButton' and method 'filterClicked'");
        target.filterButton = Utils.castView(view, R.id.filter_button, "field 'filterButton'", WRButton.class);
        filterButtonView = view;
        // A debouncing listener drops rapid repeat taps, so one tap opens a single filter dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.filterClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.clear_filter_button, "field 'clearFilterButton' and method 'clearFilterClicked'");
        target.clearFilterButton = Utils.castView(view, R.id.clear_filter_button, "field 'clearFilterButton'", WRButton.class);
        clearFilterButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clearFilterClicked();
            }
        });

        target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
    }

    @Override
    public void unbind() {
        CollectionDetailsFragment target = this.target;
        // A second unbind fails here instead of silently nulling fields twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.recyclerView = null;
        target.fastScroller = null;
        target.collectionImageView = null;
        target.searchView = null;
        target.filterButton = null;
        target.clearFilterButton = null;
        target.appBarLayout = null;

        filterButtonView.setOnClickListener(null);
        filterButtonView = null;
        clearFilterButtonView.setOnClickListener(null);
        clearFilterButtonView = null;

        // The base binding is released last, after this class's own views and listeners.
        super.unbind();
    }
}
