/*
 * ButterKnife binding for the collection details fragment. It fills the list, fast scroller,
 * search box, app bar and two batch buttons. Clicks on the batch buttons go to batchConfirmed and
 * cancelBatch through debounced listeners. unbind nulls all six fields, removes both listeners and
 * then hands over to the base binding.
 */
package com.lorlerel.manager.sections.collections.managercollection;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;

import eu.davidea.fastscroller.FastScroller;

public class ManagerCollectionDetailsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ManagerCollectionDetailsFragment target;

  /**
   * Private copies of the batch buttons let unbind remove their listeners after the fragment's
   * fields are nulled.
   */
  private View batchConfirmView;
  private View batchCancelView;

  public ManagerCollectionDetailsFragment_ViewBinding(final ManagerCollectionDetailsFragment target,
      View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    // Found as a plain View with no type check, unlike the other fields.
    target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
    View view;
    // Each batch button is looked up once and then used for both the typed field and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.batch_confirm, "field 'batchConfirm' and method 'batchConfirmed'");
    target.batchConfirm = Utils.castView(view, R.id.batch_confirm, "field 'batchConfirm'", WRButton.class);
    batchConfirmView = view;
    // A repeat tap that comes before the first one is handled is dropped, so batchConfirmed does
    // not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.batchConfirmed();
      }
    });
    view = Utils.findRequiredView(source, R.id.batch_cancel, "field 'batchCancel' and method 'cancelBatch'");
    target.batchCancel = Utils.castView(view, R.id.batch_cancel, "field 'batchCancel'", WRButton.class);
    batchCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelBatch();
      }
    });
  }

  @Override
  public void unbind() {
    ManagerCollectionDetailsFragment target = this.target;
    // A second unbind throws here instead of running into the nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.fastScroller = null;
    target.searchView = null;
    target.appBarLayout = null;
    target.batchConfirm = null;
    target.batchCancel = null;

    batchConfirmView.setOnClickListener(null);
    batchConfirmView = null;
    batchCancelView.setOnClickListener(null);
    batchCancelView = null;

    super.unbind();
  }
}
