/*
 * Binds the collections screen's list, search box, app bar and fast scroller to
 * PredictOrderCollectionsFragment's fields, and clears them in unbind.
 */
package com.lorlerel.manager.sections.customers.productrecs.collections;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

import eu.davidea.fastscroller.FastScroller;

public class PredictOrderCollectionsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PredictOrderCollectionsFragment target;

  public PredictOrderCollectionsFragment_ViewBinding(PredictOrderCollectionsFragment target,
      View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    // The app bar is bound as a plain View, so no type check is made here.
    target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
  }

  @Override
  public void unbind() {
    PredictOrderCollectionsFragment target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.searchView = null;
    target.appBarLayout = null;
    target.fastScroller = null;

    // The base class unbinds after this class's fields are cleared.
    super.unbind();
  }
}
