/*
 * Looks up the title text, selection indicator and trash icon of a CheckableRelativeLayout row by
 * id in a source view, stores them in the row's public fields, and nulls them again on unbind. The
 * one-argument constructor uses the row itself as the source, so the ids must exist inside the
 * row's own inflated layout.
 */
package com.lorlerel.manager.views.multiusedialogs;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class SelectItemDialog$CheckableRelativeLayout_ViewBinding implements Unbinder {
  private SelectItemDialog.CheckableRelativeLayout target;

  public SelectItemDialog$CheckableRelativeLayout_ViewBinding(
      SelectItemDialog.CheckableRelativeLayout target) {
    this(target, target);
  }

  public SelectItemDialog$CheckableRelativeLayout_ViewBinding(
      SelectItemDialog.CheckableRelativeLayout target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_textview, "field 'titleTextView'", WRTextView.class);
    target.selectionIndicator = Utils.findRequiredView(source, R.id.selectionIndicator, "field 'selectionIndicator'");
    target.trash = Utils.findRequiredViewAsType(source, R.id.trash, "field 'trash'", ImageView.class);
  }

  @Override
  public void unbind() {
    SelectItemDialog.CheckableRelativeLayout target = this.target;
    // A second unbind fails here because the first one already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.selectionIndicator = null;
    target.trash = null;
  }
}
