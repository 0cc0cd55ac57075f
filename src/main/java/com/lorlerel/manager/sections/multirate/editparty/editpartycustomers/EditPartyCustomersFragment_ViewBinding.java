/*
 * Connects the fragment's annotated fields and click handlers to views in its layout. The
 * constructor looks up the two tables and the search field, and wires the done and add-guest views
 * to doneClicked and addGuestClicked. unbind reverses all of this and then defers to the base
 * binding.
 */
package com.lorlerel.manager.sections.multirate.editparty.editpartycustomers;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

public class EditPartyCustomersFragment_ViewBinding extends BaseFragment_ViewBinding {
  private EditPartyCustomersFragment target;

  private View view7f08017a;

  private View view7f080057;

  /**
   * Required lookups fail when an ID is missing or has the wrong type. The clicked views are kept
   * so their listeners can be cleared later.
   */
  public EditPartyCustomersFragment_ViewBinding(final EditPartyCustomersFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.topTable = Utils.findRequiredViewAsType(source, R.id.topTable, "field 'topTable'", RecyclerView.class);
    target.bottomTable = Utils.findRequiredViewAsType(source, R.id.bottomTable, "field 'bottomTable'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.done_button, "method 'doneClicked'");
    view7f08017a = view;
    // Uses a debouncing listener so rapid repeated taps do not invoke the handler several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_guest_rl, "method 'addGuestClicked'");
    view7f080057 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addGuestClicked();
      }
    });
  }

  /**
   * Can run only once. A second call throws because target is already null. It clears the
   * fragment's view references and detaches both click listeners.
   */
  @Override
  public void unbind() {
    EditPartyCustomersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topTable = null;
    target.bottomTable = null;
    target.searchView = null;

    view7f08017a.setOnClickListener(null);
    view7f08017a = null;
    view7f080057.setOnClickListener(null);
    view7f080057 = null;

    super.unbind();
  }
}
