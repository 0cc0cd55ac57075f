/*
 * Connects EmailsFragment's four @BindView fields to views found by id in the inflated layout,
 * after the base binding has connected its own. unbind sets them back to null. The findRequired
 * calls throw if a view is missing or has the wrong type, and the error names the field.
 */
package com.lorlerel.manager.sections.emails;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

import eu.davidea.fastscroller.FastScroller;

public class EmailsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private EmailsFragment target;

  public EmailsFragment_ViewBinding(EmailsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
  }

  @Override
  public void unbind() {
    EmailsFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.searchView = null;
    target.appBarLayout = null;
    target.fastScroller = null;

    // The base binding is released after this subclass's fields, the reverse of the order used in
    // the constructor.
    super.unbind();
  }
}
