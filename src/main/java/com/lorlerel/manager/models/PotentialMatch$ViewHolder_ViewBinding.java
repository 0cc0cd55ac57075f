/*
 * Binds each view field of the PotentialMatch view holder to its view under the given root,
 * looking each one up by id, and clears the fields again on unbind. The constructor must run
 * before the holder's fields are read. After unbind the fields are null, and a second unbind
 * throws.
 */
package com.lorlerel.manager.models;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class PotentialMatch$ViewHolder_ViewBinding implements Unbinder {
  private PotentialMatch.ViewHolder target;

  /**
   * Utils.findRequiredViewAsType throws if no view with the id exists under source or the view is
   * of another class; the quoted field name appears in that error.
   */
  public PotentialMatch$ViewHolder_ViewBinding(PotentialMatch.ViewHolder target, View source) {
    this.target = target;

    target.wineImageView = Utils.findRequiredViewAsType(source, R.id.wine_image, "field 'wineImageView'", SimpleDraweeView.class);
    target.priceView = Utils.findRequiredViewAsType(source, R.id.price_view, "field 'priceView'", WRTextView.class);
    target.regionTextView = Utils.findRequiredViewAsType(source, R.id.region, "field 'regionTextView'", WRTextView.class);
    target.grapeTextView = Utils.findRequiredViewAsType(source, R.id.grape, "field 'grapeTextView'", WRTextView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameTextView'", WRTextView.class);
    target.matchRL = Utils.findRequiredViewAsType(source, R.id.matchRL, "field 'matchRL'", RelativeLayout.class);
    target.brandsButton = Utils.findRequiredViewAsType(source, R.id.brandsButton, "field 'brandsButton'", WRTextView.class);
    target.wineRL = Utils.findRequiredViewAsType(source, R.id.wineRL, "field 'wineRL'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PotentialMatch.ViewHolder target = this.target;
    // A null target means unbind already ran, so a repeated call fails loudly instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wineImageView = null;
    target.priceView = null;
    target.regionTextView = null;
    target.grapeTextView = null;
    target.nameTextView = null;
    target.matchRL = null;
    target.brandsButton = null;
    target.wineRL = null;
  }
}
