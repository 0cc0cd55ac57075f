/*
 * Connects PredictOrderFragment's one, two, three and message fields to their layout views. It
 * routes clicks on images one and two to oneClicked and twoClicked, and undoes all of this in
 * unbind.
 */
package com.lorlerel.manager.sections.customers.productrecs;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRTextView;

public class PredictOrderFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PredictOrderFragment target;

  /**
   * Kept so unbind can remove the click listener from image one; view7f080490 plays the same role
   * for image two.
   */
  private View view7f08030b;

  private View view7f080490;

  public PredictOrderFragment_ViewBinding(final PredictOrderFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id, and the message names the field and
    // method that needed it.
    view = Utils.findRequiredView(source, R.id.one, "field 'one' and method 'oneClicked'");
    target.one = Utils.castView(view, R.id.one, "field 'one'", ImageView.class);
    view7f08030b = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so one burst of taps triggers
    // oneClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.oneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.two, "field 'two' and method 'twoClicked'");
    target.two = Utils.castView(view, R.id.two, "field 'two'", ImageView.class);
    view7f080490 = view;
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
    PredictOrderFragment target = this.target;
    // Calling unbind a second time throws, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.one = null;
    target.two = null;
    target.three = null;
    target.message = null;

    // Removing the listeners stops the views from calling back into a fragment whose fields are
    // now null.
    view7f08030b.setOnClickListener(null);
    view7f08030b = null;
    view7f080490.setOnClickListener(null);
    view7f080490 = null;

    super.unbind();
  }
}
