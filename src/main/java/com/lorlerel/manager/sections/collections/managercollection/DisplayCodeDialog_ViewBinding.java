/*
 * ButterKnife binding that fills the dialog's close-button and text-view fields and clears them
 * again in unbind. It attaches no click handlers, because the dialog sets its own.
 */
package com.lorlerel.manager.sections.collections.managercollection;

import android.view.View;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;

public class DisplayCodeDialog_ViewBinding extends BaseDialogFragment_ViewBinding {
  private DisplayCodeDialog target;

  public DisplayCodeDialog_ViewBinding(DisplayCodeDialog target, View source) {
    super(target, source);

    this.target = target;

    target.closeButton = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'closeButton'", WRButton.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.dialog_text, "field 'textView'", WRTextView.class);
  }

  @Override
  public void unbind() {
    DisplayCodeDialog target = this.target;
    // Calling unbind twice throws here, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeButton = null;
    target.textView = null;

    super.unbind();
  }
}
