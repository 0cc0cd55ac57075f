/*
 * Assigns CustomerTagsFragment's list, search box, app bar and fast scroller from the inflated
 * view by id, and throws if a view is missing or of the wrong type. The rest is left to the base
 * binding. unbind clears these fields before the base unbind, and it may run only once.
 */
package com.lorlerel.manager.sections.customers.tags;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

import eu.davidea.fastscroller.FastScroller;

public class CustomerTagsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private CustomerTagsFragment target;

  public CustomerTagsFragment_ViewBinding(CustomerTagsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
  }

  @Override
  public void unbind() {
    CustomerTagsFragment target = this.target;
    // A second call finds target already null and throws instead of unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.searchView = null;
    target.appBarLayout = null;
    target.fastScroller = null;

    super.unbind();
  }
}
