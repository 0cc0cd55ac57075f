/*
 * ButterKnife binding for the group dialog that fills the input and trash-button fields and
 * attaches debounced click handlers for trash, save and cancel. The three clickable views are also
 * kept privately so unbind can remove their listeners. unbind nulls the dialog's fields first and
 * then hands over to the base binding.
 */
package com.lorlerel.manager.sections.collections.managercollection;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment_ViewBinding;
import com.lorlerel.manager.views.WRInputView;

public class EditGroupDialog_ViewBinding extends BaseDialogFragment_ViewBinding {
  private EditGroupDialog target;

  /**
   * Kept apart from target.trashButton so that its listener can still be removed after the
   * dialog's field has been cleared.
   */
  private View trashButtonView;
  private View saveButton;
  private View cancelButtonEg;

  public EditGroupDialog_ViewBinding(final EditGroupDialog target, View source) {
    super(target, source);

    this.target = target;

    target.edit_group = Utils.findRequiredViewAsType(source, R.id.edit_group, "field 'edit_group'", WRInputView.class);
    View view;
    // The trash button is both a field and a click target, so it is found once and then cast to
    // ImageView for the field; the cast throws if the layout uses another view type.
    view = Utils.findRequiredView(source, R.id.trashButton, "field 'trashButton' and method 'trashClicked'");
    target.trashButton = Utils.castView(view, R.id.trashButton, "field 'trashButton'", ImageView.class);
    trashButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.trashClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_button, "method 'onSaveClicked'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button_eg, "method 'onCancelClicked'");
    cancelButtonEg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EditGroupDialog target = this.target;
    // A second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_group = null;
    target.trashButton = null;

    trashButtonView.setOnClickListener(null);
    trashButtonView = null;
    saveButton.setOnClickListener(null);
    saveButton = null;
    cancelButtonEg.setOnClickListener(null);
    cancelButtonEg = null;

    super.unbind();
  }
}
