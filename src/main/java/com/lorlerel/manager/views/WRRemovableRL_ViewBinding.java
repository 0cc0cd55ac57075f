/*
 * ButterKnife binding for WRRemovableRL: the constructor looks up the text view and the cancel
 * button by id in source and assigns them to the target's public fields, and unbind nulls those
 * fields again.
 */
package com.lorlerel.manager.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;

public class WRRemovableRL_ViewBinding implements Unbinder {
  private WRRemovableRL target;

  public WRRemovableRL_ViewBinding(WRRemovableRL target) {
    // The single-argument form searches within the target view itself.
    this(target, target);
  }

  public WRRemovableRL_ViewBinding(WRRemovableRL target, View source) {
    this.target = target;

    target.wrButton = Utils.findRequiredViewAsType(source, R.id.wrbutton_textView, "field 'wrButton'", WRTextView.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'cancelButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    WRRemovableRL target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wrButton = null;
    target.cancelButton = null;
  }
}
