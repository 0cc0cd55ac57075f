/*
 * Connects DisplayClaimCodeDialog's views under the given root. It fills closeButton and textView
 * and makes the email_code and text_code views call emailClicked and textClicked. The two click
 * views are kept in fields only so unbind can remove their listeners. unbind also nulls the
 * dialog's fields and may run only once before it throws.
 */
package com.lorlerel.manager.sections.multirate;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;

public class DisplayClaimCodeDialog_ViewBinding extends BaseDialogFragment_ViewBinding {
  private DisplayClaimCodeDialog target;

  private View emailCodeButton;
  private View textCodeButton;

  public DisplayClaimCodeDialog_ViewBinding(final DisplayClaimCodeDialog target, View source) {
    super(target, source);

    this.target = target;

    target.closeButton = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'closeButton'", WRButton.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.dialog_text, "field 'textView'", WRTextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.email_code, "method 'emailClicked'");
    emailCodeButton = view;
    // DebouncingOnClickListener ignores further clicks on bound views until the current one has
    // been dispatched, so a quick double tap opens a single input dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_code, "method 'textClicked'");
    textCodeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.textClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DisplayClaimCodeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeButton = null;
    target.textView = null;

    // Listeners are removed before the references are dropped, so the views no longer hold the
    // dialog through these anonymous listeners.
    emailCodeButton.setOnClickListener(null);
    emailCodeButton = null;
    textCodeButton.setOnClickListener(null);
    textCodeButton = null;

    super.unbind();
  }
}
