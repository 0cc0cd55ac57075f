/*
 * ButterKnife binding that finds the dialog's input view, attaches the save and cancel click
 * handlers, and undoes all of it in unbind. The button views are kept in fields only so that
 * unbind can remove their listeners.
 */
package com.lorlerel.manager.sections.collections.managercollection;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment_ViewBinding;
import com.lorlerel.manager.views.WRInputView;

public class AddByIdDialog_ViewBinding extends BaseDialogFragment_ViewBinding {
  private AddByIdDialog target;

  private View saveButton;
  private View cancelButtonAbid;

  public AddByIdDialog_ViewBinding(final AddByIdDialog target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout lacks this view or it is not a WRInputView; the quoted text names the
    // member in that error.
    target.edit_id = Utils.findRequiredViewAsType(source, R.id.edit_id, "field 'edit_id'", WRInputView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.save_button, "method 'onSaveClicked'");
    saveButton = view;
    // The debouncing listener drops a repeat click that arrives before the first is handled, so a
    // double tap does not save twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button_abid, "method 'onCancelClicked'");
    cancelButtonAbid = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AddByIdDialog target = this.target;
    // A second call to unbind fails here instead of running into already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_id = null;

    saveButton.setOnClickListener(null);
    saveButton = null;
    cancelButtonAbid.setOnClickListener(null);
    cancelButtonAbid = null;

    super.unbind();
  }
}
