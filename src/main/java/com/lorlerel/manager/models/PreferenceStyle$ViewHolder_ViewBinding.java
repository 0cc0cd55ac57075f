/*
 * Binds the PreferenceStyle view holder's title text view and its info, conflict and experience
 * image buttons to their views by id. Unbind nulls those fields again, and a second unbind throws
 * IllegalStateException.
 */
package com.lorlerel.manager.models;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class PreferenceStyle$ViewHolder_ViewBinding implements Unbinder {
  private PreferenceStyle.ViewHolder target;

  public PreferenceStyle$ViewHolder_ViewBinding(PreferenceStyle.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing under source or the view is of another class, so the
    // row layout must contain all four views.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", WRTextView.class);
    target.infoButton = Utils.findRequiredViewAsType(source, R.id.info_button, "field 'infoButton'", ImageView.class);
    target.conflictButton = Utils.findRequiredViewAsType(source, R.id.conflict_button, "field 'conflictButton'", ImageView.class);
    target.experienceButton = Utils.findRequiredViewAsType(source, R.id.experience_button, "field 'experienceButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    PreferenceStyle.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.infoButton = null;
    target.conflictButton = null;
    target.experienceButton = null;
  }
}
