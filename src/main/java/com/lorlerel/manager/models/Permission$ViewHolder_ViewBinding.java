/*
 * Connects the views of one permission row to the fields of Permission.ViewHolder using
 * ButterKnife. The constructor stores each required view found by id in the holder. unbind clears
 * those fields and refuses to run twice.
 */
package com.lorlerel.manager.models;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class Permission$ViewHolder_ViewBinding implements Unbinder {
  private Permission.ViewHolder target;

  /**
   * A lookup throws when its id is missing from source or the view is not the expected type, so
   * the row layout needs all six ids.
   */
  public Permission$ViewHolder_ViewBinding(Permission.ViewHolder target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", WRTextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", WRTextView.class);
    target.permissions = Utils.findRequiredViewAsType(source, R.id.permissions, "field 'permissions'", WRTextView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", ImageView.class);
    target.trash = Utils.findRequiredViewAsType(source, R.id.trash, "field 'trash'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Clearing this.target before the fields makes any later unbind call fail the null check.
    Permission.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.email = null;
    target.permissions = null;
    target.edit = null;
    target.trash = null;
  }
}
