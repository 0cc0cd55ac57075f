/*
 * Binds PredictPromoteFragment's views and click handlers to a given root view, and undoes all of
 * it on unbind.
 */
package com.lorlerel.manager.sections.customers.peoplerecs;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRTextView;

public class PredictPromoteFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PredictPromoteFragment target;

  /**
   * The clicked views are kept so unbind can remove their listeners.
   */
  private View oneClickView;

  private View twoClickView;

  public PredictPromoteFragment_ViewBinding(PredictPromoteFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView fails at bind time if the id is missing; the string names the field and
    // method for that error.
    view = Utils.findRequiredView(source, R.id.one, "field 'one' and method 'oneClicked'");
    target.one = Utils.castView(view, R.id.one, "field 'one'", ImageView.class);
    oneClickView = view;
    // The debouncing listener ignores a second click arriving right after the first, so a quick
    // double tap calls oneClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.oneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.two, "field 'two' and method 'twoClicked'");
    target.two = Utils.castView(view, R.id.two, "field 'two'", ImageView.class);
    twoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.twoClicked();
      }
    });
    target.three = Utils.findRequiredViewAsType(source, R.id.three, "field 'three'", ImageView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", WRTextView.class);
  }

  @Override
  public void unbind() {
    PredictPromoteFragment target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.one = null;
    target.two = null;
    target.three = null;
    target.message = null;

    // Listeners are removed so the views no longer refer back to the fragment.
    oneClickView.setOnClickListener(null);
    oneClickView = null;
    twoClickView.setOnClickListener(null);
    twoClickView = null;

    super.unbind();
  }
}
