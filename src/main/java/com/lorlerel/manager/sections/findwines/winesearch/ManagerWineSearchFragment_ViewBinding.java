/*
 * Binds a ManagerWineSearchFragment's views and click handlers after the base binding runs, and
 * later releases them. The constructor stores the recycler view, the search field, the app bar and
 * the add row on the fragment. It also attaches debounced click listeners that call addNewWineTwo
 * and addNewWine. unbind clears those fields and listeners before the base unbind, and it may run
 * only once.
 */
package com.lorlerel.manager.sections.findwines.winesearch;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

public class ManagerWineSearchFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ManagerWineSearchFragment target;

  /**
   * Kept so unbind can detach the add row's listener after the fragment's addRL field has been
   * nulled.
   */
  private View addRLView;

  /**
   * The add button is never stored on the fragment, so this field is the only reference unbind has
   * to clear its listener.
   */
  private View addWineButtonView;

  public ManagerWineSearchFragment_ViewBinding(final ManagerWineSearchFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
    // The add row is both assigned to the fragment and given a click listener, so the same view is
    // reused for both steps.
    view = Utils.findRequiredView(source, R.id.addRL, "field 'addRL' and method 'addNewWineTwo'");
    target.addRL = view;
    addRLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addNewWineTwo();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_wine_button, "method 'addNewWine'");
    addWineButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addNewWine();
      }
    });
  }

  @Override
  public void unbind() {
    ManagerWineSearchFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.searchView = null;
    target.appBarLayout = null;
    target.addRL = null;

    addRLView.setOnClickListener(null);
    addRLView = null;
    addWineButtonView.setOnClickListener(null);
    addWineButtonView = null;

    // The base unbind runs last, after this class has cleared its own fields and listeners.
    super.unbind();
  }
}
