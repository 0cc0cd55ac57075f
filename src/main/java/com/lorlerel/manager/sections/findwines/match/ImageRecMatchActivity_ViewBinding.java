/*
 * Looks up the pager in the activity's window, assigns it to the activity's pager field, and
 * clears that field on unbind.
 */
package com.lorlerel.manager.sections.findwines.match;

import android.view.View;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;
import com.lorlerel.manager.views.WRViewPager;

public class ImageRecMatchActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ImageRecMatchActivity target;

  public ImageRecMatchActivity_ViewBinding(ImageRecMatchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ImageRecMatchActivity_ViewBinding(ImageRecMatchActivity target, View source) {
    super(target, source);

    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", WRViewPager.class);
  }

  @Override
  public void unbind() {
    ImageRecMatchActivity target = this.target;
    // unbind may run only once; target is nulled here, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;

    super.unbind();
  }
}
