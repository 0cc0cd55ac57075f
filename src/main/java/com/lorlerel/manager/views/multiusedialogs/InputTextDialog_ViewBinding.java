/*
 * Connects InputTextDialog's five view fields to the views with matching ids in the inflated
 * layout and clears them again on unbind. The constructor looks up each view by id and required
 * type. unbind nulls the dialog's fields before the base class clears its own bindings, and a
 * second unbind call throws.
 */
package com.lorlerel.manager.views.multiusedialogs;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.WRTextView;

public class InputTextDialog_ViewBinding extends BaseDialogFragment_ViewBinding {
  private InputTextDialog target;

  public InputTextDialog_ViewBinding(InputTextDialog target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has the wrong
    // type, and the quoted field name appears in the error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'titleTV'", TextView.class);
    target.inputEditText = Utils.findRequiredViewAsType(source, R.id.input, "field 'inputEditText'", WRInputView.class);
    target.submitButton = Utils.findRequiredViewAsType(source, R.id.submit_button, "field 'submitButton'", WRButton.class);
    target.messageTV = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageTV'", WRTextView.class);
  }

  @Override
  public void unbind() {
    InputTextDialog target = this.target;
    // target is cleared before the fields, so any later unbind call hits this check instead of
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.titleTV = null;
    target.inputEditText = null;
    target.submitButton = null;
    target.messageTV = null;

    super.unbind();
  }
}
