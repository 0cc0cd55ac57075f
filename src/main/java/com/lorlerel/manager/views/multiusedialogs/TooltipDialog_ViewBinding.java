/*
 * Binds a TooltipDialog's checkbox, confirm button and message text to its fields after the base
 * binding and routes confirm taps to affirmativeClicked. unbind clears the three fields, detaches
 * the button's listener through the saved view and then calls the base unbind; calling it twice
 * throws because the target is already null.
 */
package com.lorlerel.manager.views.multiusedialogs;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRCheckBox;
import com.lorlerel.manager.views.WRTextView;

public class TooltipDialog_ViewBinding extends BaseDialogFragment_ViewBinding {
  private TooltipDialog target;

  private View affirmativeButtonView;

  public TooltipDialog_ViewBinding(TooltipDialog target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.showAgainButton = Utils.findRequiredViewAsType(source, R.id.showAgainButton, "field 'showAgainButton'", WRCheckBox.class);
    // The same found view serves as the affirmativeButton field and as the click source; castView
    // throws if it is not a WRButton.
    view = Utils.findRequiredView(source, R.id.affirmativeButton, "field 'affirmativeButton' and method 'affirmativeClicked'");
    target.affirmativeButton = Utils.castView(view, R.id.affirmativeButton, "field 'affirmativeButton'", WRButton.class);
    affirmativeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.affirmativeClicked();
      }
    });
    target.messageTV = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageTV'", WRTextView.class);
  }

  @Override
  public void unbind() {
    TooltipDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.showAgainButton = null;
    target.affirmativeButton = null;
    target.messageTV = null;

    // Detached through the saved view because the dialog's field was already set to null above.
    affirmativeButtonView.setOnClickListener(null);
    affirmativeButtonView = null;

    super.unbind();
  }
}
