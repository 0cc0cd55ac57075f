/*
 * Wires CustomerTagsDialog to its inflated layout. The two inputs are found by id, checked for
 * type and assigned to the dialog's fields. The save and cancel buttons get debouncing click
 * listeners that call onSaveClicked and onCancelClicked. unbind reverses all of this and may run
 * only once.
 */
package com.lorlerel.manager.sections.customers.tags;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment_ViewBinding;
import com.lorlerel.manager.views.WRInputView;

public class CustomerTagsDialog_ViewBinding extends BaseDialogFragment_ViewBinding {
  private CustomerTagsDialog target;

  /**
   * The button views are kept so that unbind can remove the listeners set on them.
   */
  private View saveButtonCtView;

  private View cancelButtonCtView;

  public CustomerTagsDialog_ViewBinding(final CustomerTagsDialog target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", WRInputView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", WRInputView.class);
    view = Utils.findRequiredView(source, R.id.save_button_ct, "method 'onSaveClicked'");
    saveButtonCtView = view;
    // The debouncing listener drops a click that follows another before the first has been
    // handled, so a quick double tap does not save the tag twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button_ct, "method 'onCancelClicked'");
    cancelButtonCtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CustomerTagsDialog target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.description = null;

    saveButtonCtView.setOnClickListener(null);
    saveButtonCtView = null;
    cancelButtonCtView.setOnClickListener(null);
    cancelButtonCtView = null;

    super.unbind();
  }
}
