/*
 * Wires a SelectItemDialog to its layout: after the base binding runs, it finds the list, both
 * fade views, the header button and its divider by id, stores them in the dialog's public fields,
 * and routes item taps to onItemClick and header taps to headerClicked. unbind reverses this,
 * clearing the fields and detaching both listeners before calling the base unbind, and throws if
 * called twice.
 */
package com.lorlerel.manager.views.multiusedialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;

public class SelectItemDialog_ViewBinding extends BaseDialogFragment_ViewBinding {
  private SelectItemDialog target;

  private View listViewView;

  private View headerButtonView;

  public SelectItemDialog_ViewBinding(SelectItemDialog target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The list view found once serves both as the field and as the item click source, so it is
    // kept in listViewView for detaching later.
    view = Utils.findRequiredView(source, R.id.vintage_listview, "field 'listView' and method 'onItemClick'");
    target.listView = Utils.castView(view, R.id.vintage_listview, "field 'listView'", ListView.class);
    listViewView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
    target.topGradient = Utils.findRequiredView(source, R.id.top_gradient, "field 'topGradient'");
    target.bottomGradient = Utils.findRequiredView(source, R.id.bottom_gradient, "field 'bottomGradient'");
    view = Utils.findRequiredView(source, R.id.header_button, "field 'headerButton' and method 'headerClicked'");
    target.headerButton = Utils.castView(view, R.id.header_button, "field 'headerButton'", WRButton.class);
    headerButtonView = view;
    // DebouncingOnClickListener ignores a click that follows too soon after another, so a quick
    // double tap reports the header once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.headerClicked();
      }
    });
    target.headerDivider = Utils.findRequiredView(source, R.id.header_divider, "field 'headerDivider'");
  }

  @Override
  public void unbind() {
    SelectItemDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.topGradient = null;
    target.bottomGradient = null;
    target.headerButton = null;
    target.headerDivider = null;

    ((AdapterView<?>) listViewView).setOnItemClickListener(null);
    listViewView = null;
    // Listeners are removed through the saved views because the dialog's fields were already
    // nulled above.
    headerButtonView.setOnClickListener(null);
    headerButtonView = null;

    super.unbind();
  }
}
