/*
 * Wires the find_out and check_again views to openChat and checkAgain through debouncing click
 * listeners. The views are kept so unbind can remove those listeners again.
 */
package com.lorlerel.manager.sections.accounts.NoSubscription;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

public class NoSubscriptionFragment_ViewBinding extends BaseFragment_ViewBinding {
  private NoSubscriptionFragment target;

  private View findOutView;

  private View checkAgainView;

  public NoSubscriptionFragment_ViewBinding(final NoSubscriptionFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView fails with an exception naming the bound method if the layout lacks this
    // id.
    view = Utils.findRequiredView(source, R.id.find_out, "method 'openChat'");
    findOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openChat();
      }
    });
    view = Utils.findRequiredView(source, R.id.check_again, "method 'checkAgain'");
    checkAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkAgain();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target is cleared on the first; the listeners are removed
    // before the base class unbinds its own views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    findOutView.setOnClickListener(null);
    findOutView = null;
    checkAgainView.setOnClickListener(null);
    checkAgainView = null;

    super.unbind();
  }
}
