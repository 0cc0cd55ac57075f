/*
 * A ButterKnife binding that fills WRButtonView's five view fields by id from a source view, which
 * by default is the view itself, and clears them again on unbind. Each lookup throws if its view
 * is missing or has the wrong type. Only one unbind is allowed, and a second call throws
 * IllegalStateException.
 */
package com.lorlerel.manager.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;

public class WRButtonView_ViewBinding implements Unbinder {
  private WRButtonView target;

  public WRButtonView_ViewBinding(WRButtonView target) {
    this(target, target);
  }

  public WRButtonView_ViewBinding(WRButtonView target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.wrbutton_textView, "field 'titleTextView'", WRTextView.class);
    target.wrButton = Utils.findRequiredViewAsType(source, R.id.wrbutton_button, "field 'wrButton'", WRButton.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.wrbutton_cancelButtonIn, "field 'cancelButton'", ImageView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.wrbutton_spinner, "field 'spinner'", ProgressBar.class);
    target.underline = Utils.findRequiredView(source, R.id.underline, "field 'underline'");
  }

  @Override
  public void unbind() {
    WRButtonView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind hit the exception above.
    this.target = null;

    target.titleTextView = null;
    target.wrButton = null;
    target.cancelButton = null;
    target.spinner = null;
    target.underline = null;
  }
}
