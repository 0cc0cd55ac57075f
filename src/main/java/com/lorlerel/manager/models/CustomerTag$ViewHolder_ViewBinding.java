/*
 * Binds the name, description, usage count, progress spinner, trash and edit views of a tag row
 * into a CustomerTag.ViewHolder, and later clears them. Each view is looked up by id inside the
 * source view, and binding fails if a view is missing or has the wrong type. unbind nulls every
 * field and can run only once.
 */
package com.lorlerel.manager.models;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class CustomerTag$ViewHolder_ViewBinding implements Unbinder {
  private CustomerTag.ViewHolder target;

  public CustomerTag$ViewHolder_ViewBinding(CustomerTag.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", WRTextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", WRTextView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.count, "field 'count'", WRTextView.class);
    // The progress view is bound as a ProgressBar; CustomerTag shows it while a usage count is
    // still pending.
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.trash = Utils.findRequiredViewAsType(source, R.id.trash, "field 'trash'", ImageView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", ImageView.class);
  }

  @Override
  public void unbind() {
    CustomerTag.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw instead of nulling the fields twice.
    this.target = null;

    target.name = null;
    target.description = null;
    target.count = null;
    target.progress = null;
    target.trash = null;
    target.edit = null;
  }
}
