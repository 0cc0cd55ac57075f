/*
 * Finds the close button, body and title views of a DisplayTextDialog after the base binding runs,
 * and unbind sets them to null before clearing the base bindings. Each lookup throws if the view
 * is missing or has the wrong type.
 */
package com.lorlerel.manager.views.multiusedialogs;

import android.view.View;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;

public class DisplayTextDialog_ViewBinding extends BaseDialogFragment_ViewBinding {
  private DisplayTextDialog target;

  public DisplayTextDialog_ViewBinding(DisplayTextDialog target, View source) {
    super(target, source);

    this.target = target;

    target.closeButton = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'closeButton'", WRButton.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.dialog_text, "field 'textView'", WRTextView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'titleTextView'", WRTextView.class);
  }

  @Override
  public void unbind() {
    DisplayTextDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is nulled first, so a second unbind throws.
    this.target = null;

    target.closeButton = null;
    target.textView = null;
    target.titleTextView = null;

    super.unbind();
  }
}
