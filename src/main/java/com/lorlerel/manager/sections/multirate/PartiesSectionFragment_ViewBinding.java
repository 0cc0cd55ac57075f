/*
 * Binds the fragment's four view fields to views found by id in the inflated layout and clears
 * them again on unbind. The base fragment binding handles the inherited fields.
 */
package com.lorlerel.manager.sections.multirate;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

import eu.davidea.fastscroller.FastScroller;

public class PartiesSectionFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PartiesSectionFragment target;

  public PartiesSectionFragment_ViewBinding(PartiesSectionFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type, naming the field in
    // the message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
  }

  @Override
  public void unbind() {
    PartiesSectionFragment target = this.target;
    // A second unbind fails at once. This class clears its own fields before super.unbind clears
    // the inherited ones.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.searchView = null;
    target.appBarLayout = null;
    target.fastScroller = null;

    super.unbind();
  }
}
