/*
 * Binds a group header holder's text view and its two image buttons to views found in the row,
 * after the base header binding has done its part. On unbind it clears these three fields and then
 * hands off to the base unbind.
 */
package com.lorlerel.manager.models;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseRecyclerViewHeader$HeaderViewHolder_ViewBinding;
import com.lorlerel.manager.views.WRTextView;

public class GroupHeader$HeaderViewHolder_ViewBinding extends BaseRecyclerViewHeader$HeaderViewHolder_ViewBinding {
  private GroupHeader.HeaderViewHolder target;

  public GroupHeader$HeaderViewHolder_ViewBinding(GroupHeader.HeaderViewHolder target,
      View source) {
    // The base binding runs first, so the base header's fields are set before this class looks up
    // its own three views.
    super(target, source);

    this.target = target;

    target.headerText = Utils.findRequiredViewAsType(source, R.id.headerText, "field 'headerText'", WRTextView.class);
    target.buttonOne = Utils.findRequiredViewAsType(source, R.id.buttonOne, "field 'buttonOne'", ImageView.class);
    target.buttonTwo = Utils.findRequiredViewAsType(source, R.id.buttonTwo, "field 'buttonTwo'", ImageView.class);
  }

  @Override
  public void unbind() {
    GroupHeader.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields makes any repeated unbind throw rather than clear
    // twice.
    this.target = null;

    target.headerText = null;
    target.buttonOne = null;
    target.buttonTwo = null;

    // This class clears its own fields first, then calls the base unbind for the rest.
    super.unbind();
  }
}
