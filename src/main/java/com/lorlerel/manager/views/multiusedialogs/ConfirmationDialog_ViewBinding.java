/*
 * Binds the dialog's two buttons and its message view, and attaches click listeners that call
 * negativeClicked and affirmativeClicked. It keeps each button view so unbind can detach those
 * listeners. DebouncingOnClickListener filters out rapid repeat clicks, so a quick double tap does
 * not run a handler twice. The base binding is set up first and torn down last.
 */
package com.lorlerel.manager.views.multiusedialogs;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;

public class ConfirmationDialog_ViewBinding extends BaseDialogFragment_ViewBinding {
  private ConfirmationDialog target;

  /**
   * Kept so unbind can still reach the negative button after the target's fields are cleared; the
   * next field does the same for the affirmative button.
   */
  private View view2131231466;

  private View view2131230817;

  public ConfirmationDialog_ViewBinding(final ConfirmationDialog target, View source) {
    // The superclass binds the base dialog fragment's views before this class binds its own.
    super(target, source);

    this.target = target;

    View view;
    // Throws when the id is missing; the string names both the field and the method for that
    // error.
    view = Utils.findRequiredView(source, R.id.negativeButton, "field 'negativeButton' and method 'negativeClicked'");
    target.negativeButton = Utils.castView(view, R.id.negativeButton, "field 'negativeButton'", WRButton.class);
    view2131231466 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.negativeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.affirmativeButton, "field 'affirmativeButton' and method 'affirmativeClicked'");
    target.affirmativeButton = Utils.castView(view, R.id.affirmativeButton, "field 'affirmativeButton'", WRButton.class);
    view2131230817 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.affirmativeClicked();
      }
    });
    target.messageTV = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageTV'", WRTextView.class);
  }

  @Override
  public void unbind() {
    ConfirmationDialog target = this.target;
    // The target is nulled first, so the bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.negativeButton = null;
    target.affirmativeButton = null;
    target.messageTV = null;

    // Removing the listeners drops their references to the dialog, which the anonymous classes
    // captured.
    view2131231466.setOnClickListener(null);
    view2131231466 = null;
    view2131230817.setOnClickListener(null);
    view2131230817 = null;

    super.unbind();
  }
}
