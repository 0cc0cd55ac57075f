/*
 * Binds the create-wine screen's views from a root view into the activity's fields and wires the
 * vintage button's click to the activity's changeVintage method. Construction looks up each view
 * by id and fails if a required one is missing or has the wrong type. unbind may run only once: it
 * nulls the activity's fields, removes the click listener, and only then releases the base
 * binding.
 */
package com.lorlerel.manager.sections.wine.createwine;

import android.view.View;
import android.widget.ScrollView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.WRInputViewAuto;

public class ManagerCreateWineActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ManagerCreateWineActivity target;

  /**
   * Keeps its own reference to the vintage button view because unbind nulls the activity's field
   * before it detaches this view's click listener.
   */
  private View view7f080141;

  public ManagerCreateWineActivity_ViewBinding(ManagerCreateWineActivity target) {
    // The window's decor view is used as the root, so every id is searched across the whole
    // activity window.
    this(target, target.getWindow().getDecorView());
  }

  public ManagerCreateWineActivity_ViewBinding(final ManagerCreateWineActivity target,
      View source) {
    // The base binding binds its views first, before this class fills in the activity's own
    // fields.
    super(target, source);

    this.target = target;

    View view;
    target.frontImageButton = Utils.findRequiredViewAsType(source, R.id.front_image_button, "field 'frontImageButton'", SimpleDraweeView.class);
    target.backImageButton = Utils.findRequiredViewAsType(source, R.id.back_image_button, "field 'backImageButton'", SimpleDraweeView.class);
    target.titleInputView = Utils.findRequiredViewAsType(source, R.id.title_input_view, "field 'titleInputView'", WRInputView.class);
    target.brandInputView = Utils.findRequiredViewAsType(source, R.id.brand_input_view, "field 'brandInputView'", WRInputViewAuto.class);
    target.geographyInputView = Utils.findRequiredViewAsType(source, R.id.geography_input_view, "field 'geographyInputView'", WRInputViewAuto.class);
    target.grapeInputView = Utils.findRequiredViewAsType(source, R.id.grape_input_view, "field 'grapeInputView'", WRInputViewAuto.class);
    // The field and the click method share one lookup, so the view is fetched untyped first and
    // then cast for the field.
    view = Utils.findRequiredView(source, R.id.createwine_change_vintage_button, "field 'changeVintageButton' and method 'changeVintage'");
    target.changeVintageButton = Utils.castView(view, R.id.createwine_change_vintage_button, "field 'changeVintageButton'", WRButton.class);
    view7f080141 = view;
    // The debouncing listener filters rapid repeated clicks, so quick double taps do not call
    // changeVintage twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.changeVintage();
      }
    });
    target.wineTypeButton = Utils.findRequiredViewAsType(source, R.id.wine_type_input_button, "field 'wineTypeButton'", WRButtonView.class);
    target.submitButton = Utils.findRequiredViewAsType(source, R.id.submit_button_cw, "field 'submitButton'", WRButton.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_button_cw, "field 'cancelButton'", WRButton.class);
    target.sv = Utils.findRequiredViewAsType(source, R.id.sv, "field 'sv'", ScrollView.class);
  }

  @Override
  public void unbind() {
    ManagerCreateWineActivity target = this.target;
    // A second unbind throws instead of running again, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frontImageButton = null;
    target.backImageButton = null;
    target.titleInputView = null;
    target.brandInputView = null;
    target.geographyInputView = null;
    target.grapeInputView = null;
    target.changeVintageButton = null;
    target.wineTypeButton = null;
    target.submitButton = null;
    target.cancelButton = null;
    target.sv = null;

    view7f080141.setOnClickListener(null);
    view7f080141 = null;

    // The base binding is released last, after this class has cleared its own fields and listener.
    super.unbind();
  }
}
