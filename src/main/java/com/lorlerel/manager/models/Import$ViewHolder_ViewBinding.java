/*
 * Binds the four view fields of an Import row holder to the views with matching ids in a row
 * layout, and clears them again. The constructor looks up each id in the source view and casts it
 * to the widget type the field expects.
 */
package com.lorlerel.manager.models;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class Import$ViewHolder_ViewBinding implements Unbinder {

  private Import.ViewHolder target;

  public Import$ViewHolder_ViewBinding(Import.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", WRTextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", WRTextView.class);
    target.trash = Utils.findRequiredViewAsType(source, R.id.trash, "field 'trash'", ImageView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", WRTextView.class);
  }

  @Override
  public void unbind() {
    Import.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The stored target is nulled first, so a second unbind call fails the null check above
    // instead of clearing twice.
    this.target = null;

    target.name = null;
    target.date = null;
    target.trash = null;
    target.status = null;
  }
}
