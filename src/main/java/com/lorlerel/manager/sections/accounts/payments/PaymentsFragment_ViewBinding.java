/*
 * Binds PaymentsFragment's RecyclerView and FastScroller to the views with those ids in the
 * source; Butter Knife throws if either is missing or of another type. unbind nulls both fields
 * once, throws IllegalStateException on a repeat call, and leaves base bindings to super.
 */
package com.lorlerel.manager.sections.accounts.payments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

import eu.davidea.fastscroller.FastScroller;

public class PaymentsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PaymentsFragment target;

  public PaymentsFragment_ViewBinding(PaymentsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
  }

  @Override
  public void unbind() {
    PaymentsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.fastScroller = null;

    super.unbind();
  }
}
