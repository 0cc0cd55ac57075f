/*
 * Connects LTTTFragment's view fields and click handlers to the inflated layout. The constructor
 * finds each required view by id and casts it into the matching fragment field. For five views it
 * also attaches a DebouncingOnClickListener that forwards to a fragment method, and it keeps those
 * views so unbind can remove their listeners. unbind clears the fragment's fields and listeners
 * before the base binding clears its own, and a second call throws IllegalStateException.
 */
package com.lorlerel.manager.sections.lttt;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;

public class LTTTFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Held until unbind; a null value afterwards marks the bindings as cleared.
   */
  private LTTTFragment target;

  /**
   * The views that received click listeners, kept only so unbind can detach those listeners.
   */
  private View view7f080102;

  private View view7f0804d1;

  private View view7f0801df;

  private View view7f0800f4;

  private View view7f080052;

  public LTTTFragment_ViewBinding(final LTTTFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id, and the message names the
    // field and the method.
    view = Utils.findRequiredView(source, R.id.collection_button_view, "field 'collectionButtonView' and method 'collectionButtonClicked'");
    target.collectionButtonView = Utils.castView(view, R.id.collection_button_view, "field 'collectionButtonView'", WRButton.class);
    view7f080102 = view;
    // DebouncingOnClickListener drops clicks that follow closely on another, so a double tap
    // reaches collectionButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.collectionButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.wine_button_view, "field 'wineButtonView' and method 'wineClicked'");
    target.wineButtonView = Utils.castView(view, R.id.wine_button_view, "field 'wineButtonView'", WRButton.class);
    view7f0804d1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wineClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.food_button_view, "field 'foodButtonView' and method 'foodClicked'");
    target.foodButtonView = Utils.castView(view, R.id.food_button_view, "field 'foodButtonView'", WRButton.class);
    view7f0801df = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.foodClicked();
      }
    });
    // No click binding is made here, because the fragment sets this button's listener itself in
    // setupListeners.
    target.getRecsButton = Utils.findRequiredViewAsType(source, R.id.get_recs, "field 'getRecsButton'", WRButton.class);
    view = Utils.findRequiredView(source, R.id.clear, "field 'clear' and method 'clearPressed'");
    target.clear = Utils.castView(view, R.id.clear, "field 'clear'", WRButton.class);
    view7f0800f4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearPressed();
      }
    });
    target.orTV = Utils.findRequiredViewAsType(source, R.id.orTV, "field 'orTV'", WRTextView.class);
    target.selectedTV = Utils.findRequiredViewAsType(source, R.id.selectedTV, "field 'selectedTV'", WRTextView.class);
    target.wholeRL = Utils.findRequiredView(source, R.id.wholeRL, "field 'wholeRL'");
    target.filterTable = Utils.findRequiredViewAsType(source, R.id.filterTable, "field 'filterTable'", RecyclerView.class);
    target.getRecsFilters = Utils.findRequiredViewAsType(source, R.id.getRecsFilters, "field 'getRecsFilters'", LinearLayout.class);
    // addFilter has no field in the fragment; only its click is bound.
    view = Utils.findRequiredView(source, R.id.addFilter, "method 'addFilterPressed'");
    view7f080052 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addFilterPressed();
      }
    });
  }

  @Override
  public void unbind() {
    LTTTFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collectionButtonView = null;
    target.wineButtonView = null;
    target.foodButtonView = null;
    target.getRecsButton = null;
    target.clear = null;
    target.orTV = null;
    target.selectedTV = null;
    target.wholeRL = null;
    target.filterTable = null;
    target.getRecsFilters = null;

    // The listeners are detached so these views no longer hold the anonymous listeners, and
    // through them the fragment.
    view7f080102.setOnClickListener(null);
    view7f080102 = null;
    view7f0804d1.setOnClickListener(null);
    view7f0804d1 = null;
    view7f0801df.setOnClickListener(null);
    view7f0801df = null;
    view7f0800f4.setOnClickListener(null);
    view7f0800f4 = null;
    view7f080052.setOnClickListener(null);
    view7f080052 = null;

    // The base binding is cleared last, after this class's own fields.
    super.unbind();
  }
}
