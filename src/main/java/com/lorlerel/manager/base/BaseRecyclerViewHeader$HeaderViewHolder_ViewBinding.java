/*
 * Binds a header row's views to HeaderViewHolder's fields and clears them again on unbind.
 */
package com.lorlerel.manager.base;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class BaseRecyclerViewHeader$HeaderViewHolder_ViewBinding implements Unbinder {
  private BaseRecyclerViewHeader.HeaderViewHolder target;

  public BaseRecyclerViewHeader$HeaderViewHolder_ViewBinding(BaseRecyclerViewHeader.HeaderViewHolder target,
      View source) {
    this.target = target;

    // Optional lookup: headerIcon is left null when the layout has no such view, instead of
    // throwing.
    target.headerIcon = Utils.findOptionalViewAsType(source, R.id.headerIcon, "field 'headerIcon'", ImageView.class);
    // Required lookup: a layout without headerText fails here with an exception naming the field.
    target.headerText = Utils.findRequiredViewAsType(source, R.id.headerText, "field 'headerText'", WRTextView.class);
  }

  @Override
  public void unbind() {
    BaseRecyclerViewHeader.HeaderViewHolder target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first makes any later unbind hit the check above.
    this.target = null;

    target.headerIcon = null;
    target.headerText = null;
  }
}
