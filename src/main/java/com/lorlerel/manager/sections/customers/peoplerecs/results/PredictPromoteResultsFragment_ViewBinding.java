/*
 * Looks up the three views that `PredictPromoteResultsFragment` uses and writes them into its
 * protected fields, on top of the fields the base binding fills. `unbind` clears them again and
 * may run only once.
 */
package com.lorlerel.manager.sections.customers.peoplerecs.results;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRTextView;

public class PredictPromoteResultsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PredictPromoteResultsFragment target;

  public PredictPromoteResultsFragment_ViewBinding(PredictPromoteResultsFragment target,
      View source) {
    // The base binding runs first, so the inherited fields are set before this class's own fields.
    super(target, source);
    this.target = target;

    // `findRequiredViewAsType` throws if the id is missing from the inflated layout or has another
    // view type. The quoted field name appears in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.wineName = Utils.findRequiredViewAsType(source, R.id.wineName, "field 'wineName'", WRTextView.class);
    target.wineImage = Utils.findRequiredViewAsType(source, R.id.wineImage, "field 'wineImage'", SimpleDraweeView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    PredictPromoteResultsFragment target = this.target;
    // A second `unbind` fails loudly here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.wineName = null;
    target.wineImage = null;

    // This class's fields are cleared before the base fields, the reverse of the order used when
    // binding.
    super.unbind();
  }
}
