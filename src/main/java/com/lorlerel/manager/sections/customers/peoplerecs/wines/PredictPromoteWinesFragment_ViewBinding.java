/*
 * Looks up the recycler view, the search `EditText` and the app bar for
 * `PredictPromoteWinesFragment` and assigns them to its fields. `unbind` nulls them and may run
 * only once.
 */
package com.lorlerel.manager.sections.customers.peoplerecs.wines;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

public class PredictPromoteWinesFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PredictPromoteWinesFragment target;

  public PredictPromoteWinesFragment_ViewBinding(PredictPromoteWinesFragment target, View source) {
    super(target, source);
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    // The app bar is looked up as a plain `View`, with no type check, because the fragment only
    // needs it as a `View`.
    target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
  }

  @CallSuper
  @Override
  public void unbind() {
    PredictPromoteWinesFragment target = this.target;
    // A second `unbind` call throws instead of silently clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.searchView = null;
    target.appBarLayout = null;

    // The base class's fields are cleared last, after this class's own fields.
    super.unbind();
  }
}
