/*
 * Finds the four child views of a WRSingleLineButtonView by id and stores them in its public
 * fields, and unbind sets those fields back to null. The one-argument constructor searches inside
 * the target view itself. findRequiredViewAsType throws when a view is missing or has the wrong
 * type, and the description string names the field in that error.
 */
package com.lorlerel.manager.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;

public class WRSingleLineButtonView_ViewBinding implements Unbinder {
  private WRSingleLineButtonView target;

  public WRSingleLineButtonView_ViewBinding(WRSingleLineButtonView target) {
    this(target, target);
  }

  public WRSingleLineButtonView_ViewBinding(WRSingleLineButtonView target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.wrButton = Utils.findRequiredViewAsType(source, R.id.wrbutton_textView, "field 'wrButton'", WRTextView.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.wrbutton_cancel_button, "field 'cancelButton'", ImageView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.wrbutton_spinner, "field 'spinner'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    WRSingleLineButtonView target = this.target;
    // The target is set to null before the fields are cleared, so the bindings can be cleared only
    // once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.wrButton = null;
    target.cancelButton = null;
    target.spinner = null;
  }
}
