/*
 * Attaches the title and subtitle text views of a LocCollection row to its holder's fields by id,
 * failing if either is missing from the row view. unbind clears both fields and its own target, so
 * calling it twice throws.
 */
package com.lorlerel.manager.models;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class LocCollection$ViewHolder_ViewBinding implements Unbinder {
  private LocCollection.ViewHolder target;

  public LocCollection$ViewHolder_ViewBinding(LocCollection.ViewHolder target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", WRTextView.class);
    target.subtitleTextView = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleTextView'", WRTextView.class);
  }

  @Override
  public void unbind() {
    LocCollection.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.subtitleTextView = null;
  }
}
