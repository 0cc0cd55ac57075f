/*
 * Binds the name text view and checkmark image of a campaign-list row holder to the views with
 * matching ids inside the source view, and releases them again on unbind.
 */
package com.lorlerel.manager.models;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class Campaign$CampaignList$ViewHolder_ViewBinding implements Unbinder {
  private Campaign.CampaignList.ViewHolder target;

  public Campaign$CampaignList$ViewHolder_ViewBinding(Campaign.CampaignList.ViewHolder target,
      View source) {
    this.target = target;

    // The quoted field name is used in the error raised when the layout has no view with this id
    // or it has another type.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", WRTextView.class);
    target.checkmark = Utils.findRequiredViewAsType(source, R.id.checkmark, "field 'checkmark'", ImageView.class);
  }

  @Override
  public void unbind() {
    Campaign.CampaignList.ViewHolder target = this.target;
    // Unbinding works only once: target is cleared on the next line, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.checkmark = null;
  }
}
