/*
 * Connects the channel screen's layout to its fragment. The constructor looks up the list, fast
 * scroller, search field and app bar by id and stores them in the fragment's fields, failing if
 * any is missing or of the wrong type. It also wires the location button to locationClicked
 * through a debouncing listener. unbind reverses all of this, and the base binding handles the
 * inherited views.
 */
package com.lorlerel.manager.sections.channels.explorechannels;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

import eu.davidea.fastscroller.FastScroller;

public class ChannelsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ChannelsFragment target;

  private View view7f0802a0;

  public ChannelsFragment_ViewBinding(final ChannelsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
    view = Utils.findRequiredView(source, R.id.location_button, "method 'locationClicked'");
    view7f0802a0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.locationClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ChannelsFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.fastScroller = null;
    target.searchView = null;
    target.appBarLayout = null;

    view7f0802a0.setOnClickListener(null);
    view7f0802a0 = null;

    super.unbind();
  }
}
