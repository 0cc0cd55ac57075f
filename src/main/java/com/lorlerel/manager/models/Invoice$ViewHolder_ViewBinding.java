/*
 * Attaches an Invoice row's child views to its holder's fields and later detaches them. The
 * constructor finds the date, price and status text views and the download image by id in the row
 * view, casts each to its type and stores it, failing if an id is absent. unbind nulls those
 * fields and its own target, so a second call throws.
 */
package com.lorlerel.manager.models;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class Invoice$ViewHolder_ViewBinding implements Unbinder {
  private Invoice.ViewHolder target;

  public Invoice$ViewHolder_ViewBinding(Invoice.ViewHolder target, View source) {
    this.target = target;

    target.invoiced_at = Utils.findRequiredViewAsType(source, R.id.invoiced_at, "field 'invoiced_at'", WRTextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", WRTextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", WRTextView.class);
    target.download = Utils.findRequiredViewAsType(source, R.id.download, "field 'download'", ImageView.class);
  }

  @Override
  public void unbind() {
    Invoice.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.invoiced_at = null;
    target.price = null;
    target.status = null;
    target.download = null;
  }
}
