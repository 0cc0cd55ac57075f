/*
 * Fills PartiesFragment's tabs and pager from the given root and fails when either view is
 * missing. unbind nulls both before the base class unbinds the rest, and a second call throws
 * IllegalStateException.
 */
package com.lorlerel.manager.sections.multirate;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

public class PartiesFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PartiesFragment target;

  public PartiesFragment_ViewBinding(PartiesFragment target, View source) {
    super(target, source);

    this.target = target;

    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", PagerSlidingTabStrip.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    PartiesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs = null;
    target.pager = null;

    super.unbind();
  }
}
