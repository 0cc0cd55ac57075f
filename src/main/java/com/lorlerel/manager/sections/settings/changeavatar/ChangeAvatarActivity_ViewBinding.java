/*
 * Butter Knife binding for ChangeAvatarActivity. It finds the avatar view and the save button
 * under the given root, assigns the avatar field, and routes debounced clicks to openPhotoDialog
 * and save. unbind releases all of this and then calls the base unbind.
 */
package com.lorlerel.manager.sections.settings.changeavatar;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;

public class ChangeAvatarActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ChangeAvatarActivity target;

  private View avatarView;

  private View saveButtonView;

  public ChangeAvatarActivity_ViewBinding(ChangeAvatarActivity target) {
    // With only an activity, its window's decor view is used as the root for view lookup.
    this(target, target.getWindow().getDecorView());
  }

  public ChangeAvatarActivity_ViewBinding(final ChangeAvatarActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout; the description text is used
    // in that error message.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'openPhotoDialog'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
    avatarView = view;
    // DebouncingOnClickListener ignores further clicks that arrive before its posted reset, which
    // stops double taps from opening two dialogs or saving twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openPhotoDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_button, "method 'save'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    ChangeAvatarActivity target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;

    avatarView.setOnClickListener(null);
    avatarView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;

    super.unbind();
  }
}
