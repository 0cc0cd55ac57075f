/*
 * Binds a SingleFieldDialog's input view by id and attaches click handlers that send Save taps to
 * onSaveClicked and Cancel taps to onCancelClicked, on top of the base dialog binding. unbind
 * clears the input field, removes both click listeners through the saved button views and then
 * runs the base unbind; a second call throws because the target is already null.
 */
package com.lorlerel.manager.views.multiusedialogs;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment_ViewBinding;
import com.lorlerel.manager.views.WRInputView;

public class SingleFieldDialog_ViewBinding extends BaseDialogFragment_ViewBinding {
  private SingleFieldDialog target;

  private View saveButtonView;

  private View cancelButtonView;

  public SingleFieldDialog_ViewBinding(SingleFieldDialog target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.edit_position = Utils.findRequiredViewAsType(source, R.id.edit_position, "field 'edit_position'", WRInputView.class);
    // The buttons are not dialog fields; their views are kept here only so unbind can detach the
    // listeners.
    view = Utils.findRequiredView(source, R.id.save_button, "method 'onSaveClicked'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button_mtp, "method 'onCancelClicked'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SingleFieldDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_position = null;

    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;

    super.unbind();
  }
}
