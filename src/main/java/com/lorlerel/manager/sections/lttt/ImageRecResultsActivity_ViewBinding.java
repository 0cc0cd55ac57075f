/*
 * Connects ImageRecResultsActivity to its layout by assigning its RecyclerView from the view
 * hierarchy. unbind clears that field and then lets the base binding release its own views.
 */
package com.lorlerel.manager.sections.lttt;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;

public class ImageRecResultsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ImageRecResultsActivity target;

  public ImageRecResultsActivity_ViewBinding(ImageRecResultsActivity target) {
    // Uses the window's decor view as the root for the lookup.
    this(target, target.getWindow().getDecorView());
  }

  public ImageRecResultsActivity_ViewBinding(ImageRecResultsActivity target, View source) {
    super(target, source);

    this.target = target;

    // Fails at bind time if the layout has no recycler_view of type RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ImageRecResultsActivity target = this.target;
    // A second unbind call throws because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
