/*
 * Binds the single title text view of a list-row holder from the row view and nulls it on unbind;
 * a second unbind throws because the target is already cleared.
 */
package com.lorlerel.manager.views.multiusedialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class SelectItemDialog$ViewHolder_ViewBinding implements Unbinder {
  private SelectItemDialog.ViewHolder target;

  public SelectItemDialog$ViewHolder_ViewBinding(SelectItemDialog.ViewHolder target, View source) {
    this.target = target;

    // Throws if the row has no title id or that view is not a WRTextView.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_textview, "field 'titleTextView'", WRTextView.class);
  }

  @Override
  public void unbind() {
    SelectItemDialog.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
  }
}
