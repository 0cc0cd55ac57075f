/*
 * Connects the views of one party row to the fields of Party.ViewHolder using ButterKnife. The
 * constructor looks up each required view by id and stores it in the holder. unbind then clears
 * those same fields, and it may run only once per binding.
 */
package com.lorlerel.manager.models;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;

public class Party$ViewHolder_ViewBinding implements Unbinder {
  private Party.ViewHolder target;

  /**
   * Each lookup throws if the view with that id is missing from source or has a different type, so
   * the row layout must contain all seven ids.
   */
  public Party$ViewHolder_ViewBinding(Party.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", WRTextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", WRTextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", WRTextView.class);
    target.trash = Utils.findRequiredViewAsType(source, R.id.trash, "field 'trash'", ImageView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", ImageView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.count, "field 'count'", WRTextView.class);
    target.activate = Utils.findRequiredViewAsType(source, R.id.activate, "field 'activate'", WRButton.class);
  }

  @Override
  public void unbind() {
    // The target is copied locally and the field cleared first, so a second unbind call reaches
    // the null check and throws instead of clearing the fields again.
    Party.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.time = null;
    target.description = null;
    target.trash = null;
    target.edit = null;
    target.count = null;
    target.activate = null;
  }
}
