/*
 * Connects ShouldUpdateActivity to its layout by assigning its message text view and sending
 * clicks on the update button to updateClicked. unbind reverses this by clearing the field and the
 * listener.
 */
package com.lorlerel.manager.sections.intro;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;
import com.lorlerel.manager.views.WRTextView;

public class ShouldUpdateActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ShouldUpdateActivity target;

  private View updateButton;

  public ShouldUpdateActivity_ViewBinding(ShouldUpdateActivity target) {
    // Uses the window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  public ShouldUpdateActivity_ViewBinding(final ShouldUpdateActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", WRTextView.class);
    view = Utils.findRequiredView(source, R.id.update, "method 'updateClicked'");
    updateButton = view;
    // The debouncing listener ignores rapid repeat taps, so updateClicked is not called several
    // times for one burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.updateClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ShouldUpdateActivity target = this.target;
    // A second unbind call fails here because target was cleared to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.message = null;

    updateButton.setOnClickListener(null);
    updateButton = null;

    super.unbind();
  }
}
