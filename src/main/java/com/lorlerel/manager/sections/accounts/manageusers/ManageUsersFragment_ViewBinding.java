/*
 * Links the fragment's four annotated view fields to the views in its inflated layout, after the
 * base binding has handled the inherited fields. Each lookup is a required one and fails when the
 * id is missing from the layout. unbind nulls the same fields before the base unbind runs, and a
 * second unbind throws.
 */
package com.lorlerel.manager.sections.accounts.manageusers;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

import eu.davidea.fastscroller.FastScroller;

public class ManageUsersFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ManageUsersFragment target;

  public ManageUsersFragment_ViewBinding(ManageUsersFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    // Looked up without a type check, because the field is declared as a plain View.
    target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
  }

  @Override
  public void unbind() {
    ManageUsersFragment target = this.target;
    // target is cleared before the fields, so any later unbind call hits this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.searchView = null;
    target.appBarLayout = null;
    target.fastScroller = null;

    super.unbind();
  }
}
