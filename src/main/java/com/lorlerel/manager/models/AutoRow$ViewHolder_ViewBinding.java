/*
 * Binds AutoRow's title text view to its holder field and clears it on unbind.
 */
package com.lorlerel.manager.models;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class AutoRow$ViewHolder_ViewBinding implements Unbinder {
  private AutoRow.ViewHolder target;

  public AutoRow$ViewHolder_ViewBinding(AutoRow.ViewHolder target, View source) {
    this.target = target;

    // Required lookup, so a layout without title_textview fails at bind time with an exception
    // naming the field.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_textview, "field 'titleTextView'", WRTextView.class);
  }

  @Override
  public void unbind() {
    AutoRow.ViewHolder target = this.target;
    // A second unbind throws, because the target is cleared below on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
  }
}
