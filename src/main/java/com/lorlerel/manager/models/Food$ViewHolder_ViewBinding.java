/*
 * Wires the food row holder's title field to its WRTextView, found by the title view id, and nulls
 * that field again on unbind.
 */
package com.lorlerel.manager.models;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class Food$ViewHolder_ViewBinding implements Unbinder {
  private Food.ViewHolder target;

  public Food$ViewHolder_ViewBinding(Food.ViewHolder target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", WRTextView.class);
  }

  @Override
  public void unbind() {
    Food.ViewHolder target = this.target;
    // Since target is nulled just below, a second unbind call throws here, so each binding can be
    // cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
  }
}
