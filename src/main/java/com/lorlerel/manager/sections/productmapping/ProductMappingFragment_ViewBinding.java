/*
 * Connects the fragment's view fields and its cancel click to the inflated layout. The constructor
 * looks up each required view in source by id and assigns it to the target's fields. It also
 * routes clicks on cancel_change_wine to cancelChangeWine through a debouncing listener. unbind
 * clears those fields and the listener, and then chains to the base binding. The layout must
 * already be inflated when the constructor runs, and unbind can succeed only once.
 */
package com.lorlerel.manager.sections.productmapping;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.fastscroller.FastScroller;

public class ProductMappingFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private ProductMappingFragment target;

  /**
   * Kept so that unbind can detach the click listener from this view.
   */
  private View cancelChangeWineView;

  public ProductMappingFragment_ViewBinding(ProductMappingFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing from source or the view has the wrong type. The
    // description string names the field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
    target.mySelection = Utils.findRequiredViewAsType(source, R.id.my_selection, "field 'mySelection'", LinearLayout.class);
    target.your_name = Utils.findRequiredViewAsType(source, R.id.your_name, "field 'your_name'", WRTextView.class);
    target.your_price = Utils.findRequiredViewAsType(source, R.id.your_price, "field 'your_price'", WRTextView.class);
    target.your_image = Utils.findRequiredViewAsType(source, R.id.your_image, "field 'your_image'", SimpleDraweeView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.cancel_change_wine, "method 'cancelChangeWine'");
    cancelChangeWineView = view;
    // The debouncing listener drops rapid repeat clicks, so quick double taps do not call
    // cancelChangeWine twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.cancelChangeWine();
      }
    });
  }

  @Override
  public void unbind() {
    ProductMappingFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.searchView = null;
    target.appBarLayout = null;
    target.fastScroller = null;
    target.mySelection = null;
    target.your_name = null;
    target.your_price = null;
    target.your_image = null;

    // Removing the listener lets the view stop holding this binding and, through it, the fragment.
    cancelChangeWineView.setOnClickListener(null);
    cancelChangeWineView = null;

    super.unbind();
  }
}
