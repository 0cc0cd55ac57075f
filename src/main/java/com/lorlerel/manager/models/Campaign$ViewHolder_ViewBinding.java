/*
 * Binds the name, date, status and trash views of a campaign row holder to the views with matching
 * ids in the source view, and releases them again on unbind.
 */
package com.lorlerel.manager.models;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class Campaign$ViewHolder_ViewBinding implements Unbinder {
  private Campaign.ViewHolder target;

  public Campaign$ViewHolder_ViewBinding(Campaign.ViewHolder target, View source) {
    this.target = target;

    // The quoted field names are used in the error raised when the row layout has no view with
    // this id or it has the wrong class.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", WRTextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", WRTextView.class);
    target.trash = Utils.findRequiredViewAsType(source, R.id.trash, "field 'trash'", ImageView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", WRTextView.class);
  }

  @Override
  public void unbind() {
    Campaign.ViewHolder target = this.target;
    // Unbinding works only once: target is nulled on the next line, so a second call throws here
    // instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.date = null;
    target.trash = null;
    target.status = null;
  }
}
