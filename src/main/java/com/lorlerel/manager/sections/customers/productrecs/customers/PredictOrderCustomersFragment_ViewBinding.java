/*
 * Connects the fragment's view fields and confirm button to views in the inflated layout, and
 * removes those links on unbind. Each lookup is required, so a missing id or wrong view type fails
 * at once. The confirm button gets a debouncing listener that calls confirmClicked.
 */
package com.lorlerel.manager.sections.customers.productrecs.customers;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

import eu.davidea.fastscroller.FastScroller;

public class PredictOrderCustomersFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PredictOrderCustomersFragment target;

  private View view7f080120;

  public PredictOrderCustomersFragment_ViewBinding(PredictOrderCustomersFragment target,
      View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
    // Kept in a field so unbind can remove the click listener later.
    view7f080120 = Utils.findRequiredView(source, R.id.confirm_customers, "method 'confirmClicked'");
    view7f080120.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PredictOrderCustomersFragment target = this.target;
    // target is cleared first, so a second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.searchView = null;
    target.appBarLayout = null;
    target.fastScroller = null;

    view7f080120.setOnClickListener(null);
    view7f080120 = null;

    // The base class is unbound last, after this class's own fields.
    super.unbind();
  }
}
