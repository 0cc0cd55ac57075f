/*
 * Binds PermissionDialog's email input and three checkboxes to the views with those ids inside the
 * source view. It also routes the save and cancel buttons to onSaveClicked and onCancelClicked.
 * The dialog's fields are usable only after this constructor has run. unbind nulls them again and
 * removes both click listeners. unbind works once; a second call throws IllegalStateException. The
 * base class's bindings are set and cleared through super.
 */
package com.lorlerel.manager.sections.accounts.manageusers;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment_ViewBinding;
import com.lorlerel.manager.views.WRCheckBox;
import com.lorlerel.manager.views.WRInputView;

public class PermissionDialog_ViewBinding extends BaseDialogFragment_ViewBinding {
  private PermissionDialog target;

  private View cancelButtonView;

  private View saveButtonView;

  public PermissionDialog_ViewBinding(PermissionDialog target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", WRInputView.class);
    target.manage = Utils.findRequiredViewAsType(source, R.id.manage, "field 'manage'", WRCheckBox.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", WRCheckBox.class);
    target.view = Utils.findRequiredViewAsType(source, R.id.view, "field 'view'", WRCheckBox.class);
    view = Utils.findRequiredView(source, R.id.save_button, "method 'onSaveClicked'");
    saveButtonView = view;
    // Butter Knife's debouncing listener ignores a second click in quick succession, so a double
    // tap saves only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button_mtp, "method 'onCancelClicked'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PermissionDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binding as released; any later unbind call then fails at the
    // check above.
    this.target = null;

    target.email = null;
    target.manage = null;
    target.edit = null;
    target.view = null;

    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;

    super.unbind();
  }
}
