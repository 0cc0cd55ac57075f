/*
 * Connects an EditCollectionFragment to its inflated layout. The constructor looks up each
 * required view by id under the source view, casts it to the field's type and assigns it onto the
 * fragment, and attaches debounced click listeners that forward to the fragment's handler methods.
 * Views that carry a listener are also kept in this binding's own fields so unbind can detach
 * those listeners later. A missing id or a view of the wrong type makes the constructor throw, so
 * the layout and the fragment's field types must stay in step.
 */
package com.lorlerel.manager.sections.collections.editcollection;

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

public class EditCollectionFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set in the constructor and cleared by unbind; a null value marks bindings that are already
   * released.
   */
  private EditCollectionFragment target;

  /**
   * This and the following view fields exist only so unbind can remove the click listeners; they
   * are not read anywhere else.
   */
  private View view7f080058;

  private View view7f08007e;

  private View view7f080159;

  private View view7f080485;

  private View view7f08005f;

  private View view7f0803e0;

  private View view7f080059;

  private View view7f0800bc;

  public EditCollectionFragment_ViewBinding(final EditCollectionFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The description string is used only in the exception message thrown when the id is not found
    // or the cast fails.
    view = Utils.findRequiredView(source, R.id.add_image_button, "field 'addImageButton' and method 'addImageClicked'");
    target.addImageButton = Utils.castView(view, R.id.add_image_button, "field 'addImageButton'", SimpleDraweeView.class);
    view7f080058 = view;
    // The debouncing listener drops a click that arrives while an earlier click is still being
    // handled on the main thread, so a fast double tap reaches addImageClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addImageClicked();
      }
    });
    // The basic, date, traits and advanced sections follow the same pattern: the field and its
    // click handler share one view.
    view = Utils.findRequiredView(source, R.id.basic_button, "field 'basicButton' and method 'basicClicked'");
    target.basicButton = Utils.castView(view, R.id.basic_button, "field 'basicButton'", RelativeLayout.class);
    view7f08007e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.basicClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.date_button, "field 'dateButton' and method 'dateClicked'");
    target.dateButton = Utils.castView(view, R.id.date_button, "field 'dateButton'", RelativeLayout.class);
    view7f080159 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.traits_button, "field 'traitsButton' and method 'traitsClicked'");
    target.traitsButton = Utils.castView(view, R.id.traits_button, "field 'traitsButton'", RelativeLayout.class);
    view7f080485 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.traitsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.advanced_button, "field 'advancedButton' and method 'advancedClicked'");
    target.advancedButton = Utils.castView(view, R.id.advanced_button, "field 'advancedButton'", RelativeLayout.class);
    view7f08005f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.advancedClicked();
      }
    });
    // These views get no listeners; findRequiredViewAsType combines the lookup and the cast in one
    // call.
    target.basic_text = Utils.findRequiredViewAsType(source, R.id.basic_text, "field 'basic_text'", WRTextView.class);
    target.advanced_text = Utils.findRequiredViewAsType(source, R.id.advanced_text, "field 'advanced_text'", WRTextView.class);
    target.traits_text = Utils.findRequiredViewAsType(source, R.id.traits_text, "field 'traits_text'", WRTextView.class);
    target.date_text = Utils.findRequiredViewAsType(source, R.id.date_text, "field 'date_text'", WRTextView.class);
    // ll1, ll2 and ll4 are bound as plain View, while ll3 is cast to LinearLayout, so ll3 must
    // stay a LinearLayout in the layout or binding fails.
    target.ll1 = Utils.findRequiredView(source, R.id.ll1, "field 'll1'");
    target.ll2 = Utils.findRequiredView(source, R.id.ll2, "field 'll2'");
    target.ll3 = Utils.findRequiredViewAsType(source, R.id.ll3, "field 'll3'", LinearLayout.class);
    target.ll4 = Utils.findRequiredView(source, R.id.ll4, "field 'll4'");
    target.name = Utils.findRequiredViewAsType(source, R.id.name_input_view, "field 'name'", WRInputView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description_input_view, "field 'description'", WRInputView.class);
    target.timezone = Utils.findRequiredViewAsType(source, R.id.timezone_button, "field 'timezone'", WRButtonView.class);
    target.currency = Utils.findRequiredViewAsType(source, R.id.currency_button, "field 'currency'", WRButtonView.class);
    target.badge_method = Utils.findRequiredViewAsType(source, R.id.badge_button, "field 'badge_method'", WRButtonView.class);
    target.venue = Utils.findRequiredViewAsType(source, R.id.venue_button, "field 'venue'", WRButtonView.class);
    target.start = Utils.findRequiredViewAsType(source, R.id.start_button, "field 'start'", WRButtonView.class);
    target.expiration = Utils.findRequiredViewAsType(source, R.id.expiration_button, "field 'expiration'", WRButtonView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time_button, "field 'time'", WRButtonView.class);
    // The check boxes are only bound; nothing in this binding reacts when they are toggled.
    target.dtButton = Utils.findRequiredViewAsType(source, R.id.display_time_button, "field 'dtButton'", WRCheckBox.class);
    target.dpButton = Utils.findRequiredViewAsType(source, R.id.dp_button, "field 'dpButton'", WRCheckBox.class);
    target.dqButton = Utils.findRequiredViewAsType(source, R.id.dq_button, "field 'dqButton'", WRCheckBox.class);
    target.dbButton = Utils.findRequiredViewAsType(source, R.id.db_button, "field 'dbButton'", WRCheckBox.class);
    target.published = Utils.findRequiredViewAsType(source, R.id.published_button, "field 'published'", WRCheckBox.class);
    target.privateButton = Utils.findRequiredViewAsType(source, R.id.private_button, "field 'privateButton'", WRCheckBox.class);
    target.blind = Utils.findRequiredViewAsType(source, R.id.blind_button, "field 'blind'", WRCheckBox.class);
    target.lbr = Utils.findRequiredViewAsType(source, R.id.lbr_button, "field 'lbr'", WRCheckBox.class);
    target.dgButton = Utils.findRequiredViewAsType(source, R.id.dg_button, "field 'dgButton'", WRCheckBox.class);
    // Save, add-trait and cancel have no matching fragment field, so the local field here is their
    // only reference and is what lets unbind detach them.
    view = Utils.findRequiredView(source, R.id.save_button, "method 'saveClicked'");
    view7f0803e0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_trait_button, "method 'addTraitClicked'");
    view7f080059 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addTraitClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button_ec, "method 'cancelClicked'");
    view7f0800bc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying to a local and clearing this.target first makes any second call hit the
    // IllegalStateException below.
    EditCollectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's references lets the old view hierarchy be garbage-collected while
    // the fragment instance lives on.
    target.addImageButton = null;
    target.basicButton = null;
    target.dateButton = null;
    target.traitsButton = null;
    target.advancedButton = null;
    target.basic_text = null;
    target.advanced_text = null;
    target.traits_text = null;
    target.date_text = null;
    target.ll1 = null;
    target.ll2 = null;
    target.ll3 = null;
    target.ll4 = null;
    target.name = null;
    target.description = null;
    target.timezone = null;
    target.currency = null;
    target.badge_method = null;
    target.venue = null;
    target.start = null;
    target.expiration = null;
    target.time = null;
    target.dtButton = null;
    target.dpButton = null;
    target.dqButton = null;
    target.dbButton = null;
    target.published = null;
    target.privateButton = null;
    target.blind = null;
    target.lbr = null;
    target.dgButton = null;

    // Each listener closure holds the fragment, so it is removed before the stored view is
    // released.
    view7f080058.setOnClickListener(null);
    view7f080058 = null;
    view7f08007e.setOnClickListener(null);
    view7f08007e = null;
    view7f080159.setOnClickListener(null);
    view7f080159 = null;
    view7f080485.setOnClickListener(null);
    view7f080485 = null;
    view7f08005f.setOnClickListener(null);
    view7f08005f = null;
    view7f0803e0.setOnClickListener(null);
    view7f0803e0 = null;
    view7f080059.setOnClickListener(null);
    view7f080059 = null;
    view7f0800bc.setOnClickListener(null);
    view7f0800bc = null;

    // The base binding releases whatever it bound itself, after this subclass has finished.
    super.unbind();
  }
}
