/*
 * Connects EditChannelFragment's view fields to the views of its layout and sends clicks on seven
 * views to the fragment's handler methods. The constructor looks up each id in the source view;
 * the "Required" lookups fail if an id is missing, and the typed variants also check the view's
 * class. Clicks go through DebouncingOnClickListener, which drops a quick repeat click. unbind
 * reverses everything: it nulls the fragment's fields, removes every listener, then calls the base
 * unbind, and it can run only once.
 */
package com.lorlerel.manager.sections.channels.editchannel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRCheckBox;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.WRTextView;

public class EditChannelFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Non-null only between construction and unbind; unbind uses it to detect a second call.
   */
  private EditChannelFragment target;

  /**
   * This and the six View fields after it are kept only so unbind can detach their click
   * listeners.
   */
  private View viewAddImageButton;

  private View viewBasicButton;

  private View viewDefaultsButton;

  private View viewVenuesButton;

  private View viewAddVenueButton;

  private View viewSaveButton;

  private View viewCancelButton;

  public EditChannelFragment_ViewBinding(final EditChannelFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The description string is used only in the error raised when the view is missing or has the
    // wrong type.
    view = Utils.findRequiredView(source, R.id.add_image_button, "field 'addImageButton' and method 'addImageClicked'");
    target.addImageButton = Utils.castView(view, R.id.add_image_button, "field 'addImageButton'", SimpleDraweeView.class);
    viewAddImageButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addImageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.basic_button, "field 'basicButton' and method 'basicClicked'");
    target.basicButton = Utils.castView(view, R.id.basic_button, "field 'basicButton'", RelativeLayout.class);
    viewBasicButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.basicClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.defaults_button, "field 'defaultsButton' and method 'defaultsClicked'");
    target.defaultsButton = Utils.castView(view, R.id.defaults_button, "field 'defaultsButton'", RelativeLayout.class);
    viewDefaultsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.defaultsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.venues_button, "field 'venuesButton' and method 'venuesClicked'");
    target.venuesButton = Utils.castView(view, R.id.venues_button, "field 'venuesButton'", RelativeLayout.class);
    viewVenuesButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.venuesClicked();
      }
    });
    // These views get fields but no click listener.
    target.basic_text = Utils.findRequiredViewAsType(source, R.id.basic_text, "field 'basic_text'", WRTextView.class);
    target.defaults_text = Utils.findRequiredViewAsType(source, R.id.defaults_text, "field 'defaults_text'", WRTextView.class);
    target.venues_text = Utils.findRequiredViewAsType(source, R.id.venues_text, "field 'venues_text'", WRTextView.class);
    // ll1 and ll2 are bound as plain View, while ll3 is cast to LinearLayout.
    target.basicLayout = Utils.findRequiredView(source, R.id.ll1, "field 'll1'");
    target.defaultsLayout = Utils.findRequiredView(source, R.id.ll2, "field 'll2'");
    target.venuesLayout = Utils.findRequiredViewAsType(source, R.id.ll3, "field 'll3'", LinearLayout.class);
    target.countTV = Utils.findRequiredViewAsType(source, R.id.countTV, "field 'countTV'", WRTextView.class);
    target.countIV = Utils.findRequiredViewAsType(source, R.id.countIV, "field 'countIV'", WRInputView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name_input_view, "field 'name'", WRInputView.class);
    target.published = Utils.findRequiredViewAsType(source, R.id.published_button, "field 'published'", WRCheckBox.class);
    target.timezone = Utils.findRequiredViewAsType(source, R.id.timezone_button, "field 'timezone'", WRButtonView.class);
    target.currency = Utils.findRequiredViewAsType(source, R.id.currency_button, "field 'currency'", WRButtonView.class);
    target.badge_method = Utils.findRequiredViewAsType(source, R.id.badge_button, "field 'badge_method'", WRButtonView.class);
    target.dpButton = Utils.findRequiredViewAsType(source, R.id.dp_button, "field 'dpButton'", WRCheckBox.class);
    target.dqButton = Utils.findRequiredViewAsType(source, R.id.dq_button, "field 'dqButton'", WRCheckBox.class);
    target.dbButton = Utils.findRequiredViewAsType(source, R.id.db_button, "field 'dbButton'", WRCheckBox.class);
    // The add-venue, save and cancel views get only a listener; the fragment has no field for
    // them.
    view = Utils.findRequiredView(source, R.id.add_venue_button, "method 'addVenueClicked'");
    viewAddVenueButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addVenueClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_button, "method 'saveClicked'");
    viewSaveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ec_cancel_button, "method 'cancelClicked'");
    viewCancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EditChannelFragment target = this.target;
    // A second unbind call lands here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulled so the fragment no longer references views from a layout that has been torn down.
    target.addImageButton = null;
    target.basicButton = null;
    target.defaultsButton = null;
    target.venuesButton = null;
    target.basic_text = null;
    target.defaults_text = null;
    target.venues_text = null;
    target.basicLayout = null;
    target.defaultsLayout = null;
    target.venuesLayout = null;
    target.countTV = null;
    target.countIV = null;
    target.name = null;
    target.published = null;
    target.timezone = null;
    target.currency = null;
    target.badge_method = null;
    target.dpButton = null;
    target.dqButton = null;
    target.dbButton = null;

    // Removing the listeners breaks the link from each view back to the fragment through the
    // anonymous listener classes.
    viewAddImageButton.setOnClickListener(null);
    viewAddImageButton = null;
    viewBasicButton.setOnClickListener(null);
    viewBasicButton = null;
    viewDefaultsButton.setOnClickListener(null);
    viewDefaultsButton = null;
    viewVenuesButton.setOnClickListener(null);
    viewVenuesButton = null;
    viewAddVenueButton.setOnClickListener(null);
    viewAddVenueButton = null;
    viewSaveButton.setOnClickListener(null);
    viewSaveButton = null;
    viewCancelButton.setOnClickListener(null);
    viewCancelButton = null;

    // The base class's bindings are cleared last, after this class's own.
    super.unbind();
  }
}
