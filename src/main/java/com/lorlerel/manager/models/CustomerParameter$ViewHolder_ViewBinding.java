/*
 * Binds the four child views of a parameter row into the fields of a CustomerParameter.ViewHolder
 * and later clears them. The constructor looks each view up by id inside the source view, and
 * ButterKnife fails if a view is missing or has the wrong type. unbind nulls the same fields and
 * may run only once per binding.
 */
package com.lorlerel.manager.models;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class CustomerParameter$ViewHolder_ViewBinding implements Unbinder {
  private CustomerParameter.ViewHolder target;

  public CustomerParameter$ViewHolder_ViewBinding(CustomerParameter.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", WRTextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", WRTextView.class);
    target.trash = Utils.findRequiredViewAsType(source, R.id.trash, "field 'trash'", ImageView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", ImageView.class);
  }

  @Override
  public void unbind() {
    CustomerParameter.ViewHolder target = this.target;
    // A second unbind call lands here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.value = null;
    target.trash = null;
    target.edit = null;
  }
}
