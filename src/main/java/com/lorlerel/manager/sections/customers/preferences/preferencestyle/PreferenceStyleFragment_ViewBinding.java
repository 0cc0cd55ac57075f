/*
 * Binds the fragment's list and fast scroller by id in the constructor and clears both in unbind,
 * after which the binding cannot be reused.
 */
package com.lorlerel.manager.sections.customers.preferences.preferencestyle;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

import eu.davidea.fastscroller.FastScroller;

public class PreferenceStyleFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PreferenceStyleFragment target;

  public PreferenceStyleFragment_ViewBinding(PreferenceStyleFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
  }

  @Override
  public void unbind() {
    PreferenceStyleFragment target = this.target;
    // A second unbind throws because the first already set target to null; the base class unbinds
    // last, after this class's fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.fastScroller = null;

    super.unbind();
  }
}
