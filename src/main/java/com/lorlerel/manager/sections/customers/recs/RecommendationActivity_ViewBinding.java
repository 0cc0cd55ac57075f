/*
 * Binds RecommendationActivity's recycler view from a source view, by default the activity
 * window's decor view, on top of the base class's bindings, and clears it again on unbind.
 */
package com.lorlerel.manager.sections.customers.recs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;

public class RecommendationActivity_ViewBinding extends BaseActivity_ViewBinding {
  private RecommendationActivity target;

  public RecommendationActivity_ViewBinding(RecommendationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RecommendationActivity_ViewBinding(RecommendationActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails when R.id.recycler_view is missing or is not a RecyclerView,
    // naming the field in its message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RecommendationActivity target = this.target;
    // Nulling target first makes a second unbind throw instead of clearing twice; this class's
    // field is cleared before the base bindings.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
