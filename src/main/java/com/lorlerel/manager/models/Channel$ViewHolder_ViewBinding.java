/*
 * Binds the four view fields of a Channel row holder to the views found by id inside the row's
 * source view, and sets them back to null on unbind so the holder stops referencing those views.
 */
package com.lorlerel.manager.models;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class Channel$ViewHolder_ViewBinding implements Unbinder {
  private Channel.ViewHolder target;

  public Channel$ViewHolder_ViewBinding(Channel.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the source view or has a different
    // type, and the quoted field text is used in that error message.
    target.channelImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'channelImageView'", SimpleDraweeView.class);
    target.displayName = Utils.findRequiredViewAsType(source, R.id.displayName, "field 'displayName'", WRTextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", WRTextView.class);
    target.distanceRL = Utils.findRequiredViewAsType(source, R.id.distanceRL, "field 'distanceRL'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    Channel.ViewHolder target = this.target;
    // Unbinding works once: the first call nulls target, so any second call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.channelImageView = null;
    target.displayName = null;
    target.distance = null;
    target.distanceRL = null;
  }
}
