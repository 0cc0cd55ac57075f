/*
 * Attaches WineDetailActivity's pager by id on top of the base binding, and detaches it again in
 * unbind, which can run only once.
 */
package com.lorlerel.manager.sections.wine.winedetail;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;

public class WineDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private WineDetailActivity target;

  public WineDetailActivity_ViewBinding(WineDetailActivity target) {
    // Uses the window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  public WineDetailActivity_ViewBinding(WineDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    WineDetailActivity target = this.target;
    // A second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;

    super.unbind();
  }
}
