/*
 * Looks up the holder's avatar image and two text views in the row view by id and assigns them to
 * its fields, then clears those fields on unbind so the holder no longer references the views.
 */
package com.lorlerel.manager.models;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class CustomerAvatar$ViewHolder_ViewBinding implements Unbinder {
  private CustomerAvatar.ViewHolder target;

  /**
   * Every lookup is required, so the layout must contain all three ids with matching view types;
   * the quoted strings only label the field in the error.
   */
  public CustomerAvatar$ViewHolder_ViewBinding(CustomerAvatar.ViewHolder target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", WRTextView.class);
    target.claim_code = Utils.findRequiredViewAsType(source, R.id.claim_code, "field 'claim_code'", WRTextView.class);
  }

  @Override
  public void unbind() {
    CustomerAvatar.ViewHolder target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.claim_code = null;
  }
}
