/*
 * Uses Butter Knife to bind the activity's search box, result list and app bar from a root view
 * into its fields, and nulls them again on unbind.
 */
package com.lorlerel.manager.sections.collections.editcollection;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;

public class LocationSearchActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LocationSearchActivity target;

  public LocationSearchActivity_ViewBinding(LocationSearchActivity target) {
    // With no source given, the window's decor view serves as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  public LocationSearchActivity_ViewBinding(LocationSearchActivity target, View source) {
    super(target, source);

    this.target = target;

    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
  }

  @Override
  public void unbind() {
    LocationSearchActivity target = this.target;
    // A second unbind throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchView = null;
    target.recyclerView = null;
    target.appBarLayout = null;

    super.unbind();
  }
}
