/*
 * Looks up the fragment's four bound views by id in the inflated layout and assigns them to its
 * fields, on top of the base class bindings. unbind clears them again.
 */
package com.lorlerel.manager.sections.customers.profiles;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

import eu.davidea.fastscroller.FastScroller;

public class ProfilesFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ProfilesFragment target;

  public ProfilesFragment_ViewBinding(ProfilesFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has a different type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
  }

  @Override
  public void unbind() {
    ProfilesFragment target = this.target;
    // A second unbind fails here. This class clears its own fields before the base class unbinds
    // the rest.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.searchView = null;
    target.appBarLayout = null;
    target.fastScroller = null;

    super.unbind();
  }
}
