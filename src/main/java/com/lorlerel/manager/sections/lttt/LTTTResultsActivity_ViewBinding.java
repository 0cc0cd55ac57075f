/*
 * Binds recycler_view to LTTTResultsActivity.recyclerView and fails if that view is missing. The
 * root is the activity's decor view or a given view. unbind clears the field again and may run
 * only once: a second call throws IllegalStateException because target is already null.
 */
package com.lorlerel.manager.sections.lttt;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;

public class LTTTResultsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LTTTResultsActivity target;

  public LTTTResultsActivity_ViewBinding(LTTTResultsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LTTTResultsActivity_ViewBinding(LTTTResultsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LTTTResultsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
