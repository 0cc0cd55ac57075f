/*
 * Binds the name label, the editable display-name field, the claim icon and the rating buttons of
 * a rate-card row into a CustomerRateCard.ViewHolder, and later clears them. Each lookup is by id
 * inside the source view and fails if the view is missing or has the wrong type. unbind nulls the
 * fields and throws if it is called a second time.
 */
package com.lorlerel.manager.models;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRInputViewSaveFrameless;
import com.lorlerel.manager.views.WRRateButtonView;
import com.lorlerel.manager.views.WRTextView;

public class CustomerRateCard$ViewHolder_ViewBinding implements Unbinder {
  private CustomerRateCard.ViewHolder target;

  public CustomerRateCard$ViewHolder_ViewBinding(CustomerRateCard.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", WRTextView.class);
    target.displayName = Utils.findRequiredViewAsType(source, R.id.displayName, "field 'displayName'", WRInputViewSaveFrameless.class);
    target.claim = Utils.findRequiredViewAsType(source, R.id.claim, "field 'claim'", ImageView.class);
    target.rate = Utils.findRequiredViewAsType(source, R.id.rate, "field 'rate'", WRRateButtonView.class);
  }

  @Override
  public void unbind() {
    CustomerRateCard.ViewHolder target = this.target;
    // The target is nulled on the first unbind, so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.displayName = null;
    target.claim = null;
    target.rate = null;
  }
}
