/*
 * Binds the wine detail activity's pager from the root view after the base binding has run, and on
 * unbind nulls the pager before releasing the base binding. A second unbind throws, because the
 * first one clears the target reference.
 */
package com.lorlerel.manager.sections.wine.managerwinedetail;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;

public class ManagerWineDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ManagerWineDetailActivity target;

  public ManagerWineDetailActivity_ViewBinding(ManagerWineDetailActivity target) {
    // The decor view is used as the root, so the pager id is searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  public ManagerWineDetailActivity_ViewBinding(ManagerWineDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ManagerWineDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;

    super.unbind();
  }
}
