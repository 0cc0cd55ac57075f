/*
 * Binds ChangePasswordActivity's annotated fields and its save click to views in the layout, and
 * undoes that on unbind. The constructor looks up each view by id and fails if one is missing or
 * has the wrong type. It keeps the save button so unbind can later remove its listener. Unbind may
 * run once only.
 */
package com.lorlerel.manager.sections.settings.changepassword;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRInputView;

public class ChangePasswordActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ChangePasswordActivity target;

  private View saveButtonView;

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    // With no explicit source view, the lookups search the whole window, starting at its decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
    super(target, source);

    this.target = target;

    target.newPasswordInputView = Utils.findRequiredViewAsType(source, R.id.new_password_input_view, "field 'newPasswordInputView'", WRInputView.class);
    target.confirmPasswordInputView = Utils.findRequiredViewAsType(source, R.id.confirm_password_input_view, "field 'confirmPasswordInputView'", WRInputView.class);
    View view = Utils.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'save'");
    target.saveButton = Utils.castView(view, R.id.save_button, "field 'saveButton'", WRButton.class);
    saveButtonView = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap does not start two
    // password updates.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // A second unbind finds target already null and throws, so bindings are cleared exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newPasswordInputView = null;
    target.confirmPasswordInputView = null;
    target.saveButton = null;

    // Removing the listener drops its reference to the activity through target.
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;

    super.unbind();
  }
}
