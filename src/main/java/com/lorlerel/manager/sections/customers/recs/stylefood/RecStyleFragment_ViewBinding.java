/*
 * Connects RecStyleFragment to its layout. The constructor looks up the four views the fragment
 * declares, assigns them to its fields, and sends done-button clicks to doneClicked through a
 * debouncing listener. unbind reverses this and may run only once.
 */
package com.lorlerel.manager.sections.customers.recs.stylefood;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRTextView;

public class RecStyleFragment_ViewBinding extends BaseFragment_ViewBinding {
  private RecStyleFragment target;

  /**
   * Kept so unbind can remove the click listener from the done button.
   */
  private View view1106;

  public RecStyleFragment_ViewBinding(final RecStyleFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup fails immediately if the view is missing or of another type, so the layout must
    // contain all of them.
    target.topTable = Utils.findRequiredViewAsType(source, R.id.topTable, "field 'topTable'", RecyclerView.class);
    target.bottomTable = Utils.findRequiredViewAsType(source, R.id.bottomTable, "field 'bottomTable'", RecyclerView.class);
    target.stylesCount = Utils.findRequiredViewAsType(source, R.id.stylesCount, "field 'stylesCount'", WRTextView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.done_button, "method 'doneClicked'");
    view1106 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RecStyleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw.
    this.target = null;

    target.topTable = null;
    target.bottomTable = null;
    target.stylesCount = null;
    target.searchView = null;

    view1106.setOnClickListener(null);
    view1106 = null;

    super.unbind();
  }
}
