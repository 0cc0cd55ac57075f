/*
 * Connects an import-row screen's layout to its fragment. Each required view is looked up by
 * resource id, checked against the expected type and stored in a field of the fragment. Six of
 * those views also get click listeners that call a method on the fragment. The constructor does
 * all of this once, and unbind() undoes it in the opposite direction: it clears the fragment's
 * fields, detaches the listeners and then hands off to the base binding. The instance holds the
 * fragment and the clickable views between those two calls, so unbind() must run exactly once per
 * constructed binding.
 */
package com.lorlerel.manager.sections.imports.importrow;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRCheckBox;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.WRInputViewAuto;
import com.lorlerel.manager.views.WRInputViewSave;
import com.lorlerel.manager.views.WRTextView;

/**
 * Extends the base fragment binding, so the base class binds whatever views it owns before this
 * class binds its own.
 */
public class ImportRowFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Doubles as the "still bound" flag: it is non-null from construction until unbind(), which
   * nulls it and throws if it is already null.
   */
  private ImportRowFragment target;

  /**
   * The six clicked* fields keep their own references to the views that have listeners. This lets
   * unbind() detach those listeners after the matching target fields have already been set to
   * null.
   */
  private View clickedVintageButton;
  private View clickedWineDetailsButton;
  private View clickedSearchButton;
  private View clickedRightArrow;
  private View clickedLeftArrow;
  private View clickedUnmappedButton;

  /**
   * Every lookup here is required. If an id is missing from the inflated layout, or the view is
   * not of the requested class, construction throws. The quoted description string is used only in
   * that error message.
   */
  public ImportRowFragment_ViewBinding(final ImportRowFragment target, View source) {
    // The superclass constructor runs first. The base fragment's own views are therefore bound
    // before any field below is set.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType combines the lookup and the type check. For example, if
    // cancel_button_ir inflated as a plain View instead of a WRButton, this line fails immediately
    // rather than leaving a wrongly typed field.
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_button_ir, "field 'cancelButton'", WRButton.class);
    target.confirmButton = Utils.findRequiredViewAsType(source, R.id.confirm_button_ir, "field 'confirmButton'", WRButton.class);
    target.wineName = Utils.findRequiredViewAsType(source, R.id.wine_name, "field 'wineName'", WRTextView.class);
    target.wineNameField = Utils.findRequiredViewAsType(source, R.id.wine_name_field, "field 'wineNameField'", WRTextView.class);
    target.grape = Utils.findRequiredViewAsType(source, R.id.grape, "field 'grape'", WRTextView.class);
    target.grape_field = Utils.findRequiredViewAsType(source, R.id.grape_field, "field 'grape_field'", WRTextView.class);
    target.region = Utils.findRequiredViewAsType(source, R.id.region, "field 'region'", WRTextView.class);
    target.region_field = Utils.findRequiredViewAsType(source, R.id.region_field, "field 'region_field'", WRTextView.class);
    target.country = Utils.findRequiredViewAsType(source, R.id.country, "field 'country'", WRTextView.class);
    target.country_field = Utils.findRequiredViewAsType(source, R.id.country_field, "field 'country_field'", WRTextView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", WRTextView.class);
    target.type_field = Utils.findRequiredViewAsType(source, R.id.type_field, "field 'type_field'", WRTextView.class);
    target.format = Utils.findRequiredViewAsType(source, R.id.format, "field 'format'", WRTextView.class);
    target.format_field = Utils.findRequiredViewAsType(source, R.id.format_field, "field 'format_field'", WRTextView.class);
    target.category = Utils.findRequiredViewAsType(source, R.id.category, "field 'category'", WRTextView.class);
    target.category_field = Utils.findRequiredViewAsType(source, R.id.category_field, "field 'category_field'", WRTextView.class);
    target.subregion = Utils.findRequiredViewAsType(source, R.id.subregion, "field 'subregion'", WRTextView.class);
    target.subregion_field = Utils.findRequiredViewAsType(source, R.id.subregion_field, "field 'subregion_field'", WRTextView.class);
    target.brand = Utils.findRequiredViewAsType(source, R.id.brand, "field 'brand'", WRTextView.class);
    target.brand_field = Utils.findRequiredViewAsType(source, R.id.brand_field, "field 'brand_field'", WRTextView.class);
    target.upc = Utils.findRequiredViewAsType(source, R.id.upc, "field 'upc'", WRTextView.class);
    target.upc_field = Utils.findRequiredViewAsType(source, R.id.upc_field, "field 'upc_field'", WRTextView.class);
    target.order = Utils.findRequiredViewAsType(source, R.id.order, "field 'order'", WRTextView.class);
    // The order of these lookups has no effect on the result. Each lookup reads the same source
    // hierarchy independently, so sv sitting between order and order_field changes nothing.
    target.sv = Utils.findRequiredViewAsType(source, R.id.sv, "field 'sv'", ScrollView.class);
    target.order_field = Utils.findRequiredViewAsType(source, R.id.order_field, "field 'order_field'", WRTextView.class);
    target.id = Utils.findRequiredViewAsType(source, R.id.id, "field 'id'", WRTextView.class);
    target.id_field = Utils.findRequiredViewAsType(source, R.id.id_field, "field 'id_field'", WRTextView.class);
    // Views that need a click handler are found and cast in two steps. The untyped view is kept
    // for the listener and for the clicked* field, and the cast result goes into the fragment
    // field.
    view = Utils.findRequiredView(source, R.id.vintageButton, "field 'vintageButton' and method 'changeVintage'");
    target.vintageButton = Utils.castView(view, R.id.vintageButton, "field 'vintageButton'", WRButton.class);
    clickedVintageButton = view;
    // ButterKnife's debouncing listener drops clicks that arrive while an earlier debounced click
    // is still being handled. A quick double tap therefore calls changeVintage() once, not twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The handler calls through the final constructor parameter, not this.target. It would
        // still reach the fragment after unbind() nulls the field, which is why unbind() removes
        // these listeners explicitly.
        target.changeVintage();
      }
    });
    // The same find, cast, remember and listen sequence is repeated for the wine-details button,
    // which routes to wineDetailsClicked().
    view = Utils.findRequiredView(source, R.id.wineDetailsButton, "field 'wineDetailsButton' and method 'wineDetailsClicked'");
    target.wineDetailsButton = Utils.castView(view, R.id.wineDetailsButton, "field 'wineDetailsButton'", WRButton.class);
    clickedWineDetailsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.wineDetailsClicked();
      }
    });
    // The search button routes to searchButtonClicked() using the same pattern.
    view = Utils.findRequiredView(source, R.id.searchButton, "field 'searchButton' and method 'searchButtonClicked'");
    target.searchButton = Utils.castView(view, R.id.searchButton, "field 'searchButton'", WRButton.class);
    clickedSearchButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.searchButtonClicked();
      }
    });
    target.orTV = Utils.findRequiredViewAsType(source, R.id.orTV, "field 'orTV'", WRTextView.class);
    // The field name differs from the resource id here: recyclerView is bound from matchRV. A
    // layout change must keep the id matchRV.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.matchRV, "field 'recyclerView'", RecyclerView.class);
    // noMatch must be a WRCheckBox and noMatchLL a LinearLayout, so swapping either widget class
    // in the layout breaks binding at runtime.
    target.noMatch = Utils.findRequiredViewAsType(source, R.id.noMatch, "field 'noMatch'", WRCheckBox.class);
    target.noMatchLL = Utils.findRequiredViewAsType(source, R.id.noMatchLL, "field 'noMatchLL'", LinearLayout.class);
    target.search_container = Utils.findRequiredViewAsType(source, R.id.search_container, "field 'search_container'", RelativeLayout.class);
    target.pageCount = Utils.findRequiredViewAsType(source, R.id.pageCount, "field 'pageCount'", WRTextView.class);
    target.downButton = Utils.findRequiredViewAsType(source, R.id.downButton, "field 'downButton'", ImageView.class);
    // titleInput is bound from title_input_view and searchView from search_view. Field names and
    // ids diverge, so search by id when editing the layout.
    target.titleInput = Utils.findRequiredViewAsType(source, R.id.title_input_view, "field 'titleInput'", WRInputView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    // The brand, geography and grape inputs all use WRInputViewAuto, while the title uses
    // WRInputView. These are distinct classes, and the cast checks enforce the distinction.
    target.brandInputView = Utils.findRequiredViewAsType(source, R.id.brand_input_view, "field 'brandInputView'", WRInputViewAuto.class);
    target.geographyInputView = Utils.findRequiredViewAsType(source, R.id.geography_input_view, "field 'geographyInputView'", WRInputViewAuto.class);
    target.grapeInputView = Utils.findRequiredViewAsType(source, R.id.grape_input_view, "field 'grapeInputView'", WRInputViewAuto.class);
    target.wineTypeButton = Utils.findRequiredViewAsType(source, R.id.wine_type_input_button, "field 'wineTypeButton'", WRButtonView.class);
    target.groupButton = Utils.findRequiredViewAsType(source, R.id.group_button, "field 'groupButton'", WRButtonView.class);
    // Both image buttons are SimpleDraweeView from Fresco, not image buttons from the platform.
    target.frontImageButton = Utils.findRequiredViewAsType(source, R.id.front_image_button, "field 'frontImageButton'", SimpleDraweeView.class);
    target.backImageButton = Utils.findRequiredViewAsType(source, R.id.back_image_button, "field 'backImageButton'", SimpleDraweeView.class);
    target.submit_info = Utils.findRequiredViewAsType(source, R.id.submit_info, "field 'submit_info'", ScrollView.class);
    // The price rows come in six numbered sets, each a stack layout, a WRInputViewSave field and a
    // WRButtonView size button. The layout must contain all six sets, since every one of them is
    // required.
    target.priceStack1 = Utils.findRequiredViewAsType(source, R.id.priceStack1, "field 'priceStack1'", LinearLayout.class);
    target.priceField1 = Utils.findRequiredViewAsType(source, R.id.priceField1, "field 'priceField1'", WRInputViewSave.class);
    target.priceSizeButton1 = Utils.findRequiredViewAsType(source, R.id.priceSizeButton1, "field 'priceSizeButton1'", WRButtonView.class);
    target.priceStack2 = Utils.findRequiredViewAsType(source, R.id.priceStack2, "field 'priceStack2'", LinearLayout.class);
    target.priceField2 = Utils.findRequiredViewAsType(source, R.id.priceField2, "field 'priceField2'", WRInputViewSave.class);
    target.priceSizeButton2 = Utils.findRequiredViewAsType(source, R.id.priceSizeButton2, "field 'priceSizeButton2'", WRButtonView.class);
    target.priceStack3 = Utils.findRequiredViewAsType(source, R.id.priceStack3, "field 'priceStack3'", LinearLayout.class);
    target.priceField3 = Utils.findRequiredViewAsType(source, R.id.priceField3, "field 'priceField3'", WRInputViewSave.class);
    target.priceSizeButton3 = Utils.findRequiredViewAsType(source, R.id.priceSizeButton3, "field 'priceSizeButton3'", WRButtonView.class);
    target.priceStack4 = Utils.findRequiredViewAsType(source, R.id.priceStack4, "field 'priceStack4'", LinearLayout.class);
    target.priceField4 = Utils.findRequiredViewAsType(source, R.id.priceField4, "field 'priceField4'", WRInputViewSave.class);
    target.priceSizeButton4 = Utils.findRequiredViewAsType(source, R.id.priceSizeButton4, "field 'priceSizeButton4'", WRButtonView.class);
    target.priceStack5 = Utils.findRequiredViewAsType(source, R.id.priceStack5, "field 'priceStack5'", LinearLayout.class);
    target.priceField5 = Utils.findRequiredViewAsType(source, R.id.priceField5, "field 'priceField5'", WRInputViewSave.class);
    target.priceSizeButton5 = Utils.findRequiredViewAsType(source, R.id.priceSizeButton5, "field 'priceSizeButton5'", WRButtonView.class);
    target.priceStack6 = Utils.findRequiredViewAsType(source, R.id.priceStack6, "field 'priceStack6'", LinearLayout.class);
    target.priceField6 = Utils.findRequiredViewAsType(source, R.id.priceField6, "field 'priceField6'", WRInputViewSave.class);
    target.priceSizeButton6 = Utils.findRequiredViewAsType(source, R.id.priceSizeButton6, "field 'priceSizeButton6'", WRButtonView.class);
    // The same three-view pattern follows for three count rows and then three bin rows. Adding a
    // row means adding the ids to the layout, the fields to the fragment, lines here and matching
    // nulls in unbind().
    target.countStack1 = Utils.findRequiredViewAsType(source, R.id.countStack1, "field 'countStack1'", LinearLayout.class);
    target.countField1 = Utils.findRequiredViewAsType(source, R.id.countField1, "field 'countField1'", WRInputViewSave.class);
    target.countSizeButton1 = Utils.findRequiredViewAsType(source, R.id.countSizeButton1, "field 'countSizeButton1'", WRButtonView.class);
    target.countStack2 = Utils.findRequiredViewAsType(source, R.id.countStack2, "field 'countStack2'", LinearLayout.class);
    target.countField2 = Utils.findRequiredViewAsType(source, R.id.countField2, "field 'countField2'", WRInputViewSave.class);
    target.countSizeButton2 = Utils.findRequiredViewAsType(source, R.id.countSizeButton2, "field 'countSizeButton2'", WRButtonView.class);
    target.countStack3 = Utils.findRequiredViewAsType(source, R.id.countStack3, "field 'countStack3'", LinearLayout.class);
    target.countField3 = Utils.findRequiredViewAsType(source, R.id.countField3, "field 'countField3'", WRInputViewSave.class);
    target.countSizeButton3 = Utils.findRequiredViewAsType(source, R.id.countSizeButton3, "field 'countSizeButton3'", WRButtonView.class);
    target.binStack1 = Utils.findRequiredViewAsType(source, R.id.binStack1, "field 'binStack1'", LinearLayout.class);
    target.binField1 = Utils.findRequiredViewAsType(source, R.id.binField1, "field 'binField1'", WRInputViewSave.class);
    target.binSizeButton1 = Utils.findRequiredViewAsType(source, R.id.binSizeButton1, "field 'binSizeButton1'", WRButtonView.class);
    target.binStack2 = Utils.findRequiredViewAsType(source, R.id.binStack2, "field 'binStack2'", LinearLayout.class);
    target.binField2 = Utils.findRequiredViewAsType(source, R.id.binField2, "field 'binField2'", WRInputViewSave.class);
    target.binSizeButton2 = Utils.findRequiredViewAsType(source, R.id.binSizeButton2, "field 'binSizeButton2'", WRButtonView.class);
    target.binStack3 = Utils.findRequiredViewAsType(source, R.id.binStack3, "field 'binStack3'", LinearLayout.class);
    target.binField3 = Utils.findRequiredViewAsType(source, R.id.binField3, "field 'binField3'", WRInputViewSave.class);
    target.binSizeButton3 = Utils.findRequiredViewAsType(source, R.id.binSizeButton3, "field 'binSizeButton3'", WRButtonView.class);
    // unmappedLL is bound without a listener. Only the unmappedButton further down is clickable.
    target.unmappedLL = Utils.findRequiredViewAsType(source, R.id.unmappedLL, "field 'unmappedLL'", LinearLayout.class);
    // The right arrow routes to nextClicked() and the left arrow to previousClicked(). Both are
    // ImageViews, not buttons, and each still gets a debounced click listener.
    view = Utils.findRequiredView(source, R.id.rightArrow, "field 'rightArrow' and method 'nextClicked'");
    target.rightArrow = Utils.castView(view, R.id.rightArrow, "field 'rightArrow'", ImageView.class);
    clickedRightArrow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.leftArrow, "field 'leftArrow' and method 'previousClicked'");
    target.leftArrow = Utils.castView(view, R.id.leftArrow, "field 'leftArrow'", ImageView.class);
    clickedLeftArrow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.previousClicked();
      }
    });
    // This is the sixth and last clickable view. Its clicks route to unmappedButtonClicked().
    view = Utils.findRequiredView(source, R.id.unmappedButton, "field 'unmappedButton' and method 'unmappedButtonClicked'");
    target.unmappedButton = Utils.castView(view, R.id.unmappedButton, "field 'unmappedButton'", WRButton.class);
    clickedUnmappedButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.unmappedButtonClicked();
      }
    });
  }

  /**
   * Releases everything the constructor set up. A second call throws IllegalStateException,
   * because the first call leaves this.target null.
   */
  @Override
  public void unbind() {
    // The fragment is copied to a local before the field is cleared, so the rest of the method can
    // still write to it.
    ImportRowFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before any other work. If anything below throws, a retry still reports
    // "already cleared" instead of running the teardown again.
    this.target = null;

    // Nulling each bound field stops the fragment from holding the destroyed view hierarchy after
    // this point.
    target.cancelButton = null;
    target.confirmButton = null;
    target.wineName = null;
    target.wineNameField = null;
    target.grape = null;
    target.grape_field = null;
    target.region = null;
    target.region_field = null;
    target.country = null;
    target.country_field = null;
    target.type = null;
    target.type_field = null;
    target.format = null;
    target.format_field = null;
    target.category = null;
    target.category_field = null;
    target.subregion = null;
    target.subregion_field = null;
    target.brand = null;
    target.brand_field = null;
    target.upc = null;
    target.upc_field = null;
    target.order = null;
    target.sv = null;
    target.order_field = null;
    target.id = null;
    target.id_field = null;
    target.vintageButton = null;
    target.wineDetailsButton = null;
    target.searchButton = null;
    target.orTV = null;
    target.recyclerView = null;
    target.noMatch = null;
    target.noMatchLL = null;
    target.search_container = null;
    target.pageCount = null;
    target.downButton = null;
    target.titleInput = null;
    target.searchView = null;
    target.brandInputView = null;
    target.geographyInputView = null;
    target.grapeInputView = null;
    target.wineTypeButton = null;
    target.groupButton = null;
    target.frontImageButton = null;
    target.backImageButton = null;
    target.submit_info = null;
    target.priceStack1 = null;
    target.priceField1 = null;
    target.priceSizeButton1 = null;
    target.priceStack2 = null;
    target.priceField2 = null;
    target.priceSizeButton2 = null;
    target.priceStack3 = null;
    target.priceField3 = null;
    target.priceSizeButton3 = null;
    target.priceStack4 = null;
    target.priceField4 = null;
    target.priceSizeButton4 = null;
    target.priceStack5 = null;
    target.priceField5 = null;
    target.priceSizeButton5 = null;
    target.priceStack6 = null;
    target.priceField6 = null;
    target.priceSizeButton6 = null;
    target.countStack1 = null;
    target.countField1 = null;
    target.countSizeButton1 = null;
    target.countStack2 = null;
    target.countField2 = null;
    target.countSizeButton2 = null;
    target.countStack3 = null;
    target.countField3 = null;
    target.countSizeButton3 = null;
    target.binStack1 = null;
    target.binField1 = null;
    target.binSizeButton1 = null;
    target.binStack2 = null;
    target.binField2 = null;
    target.binSizeButton2 = null;
    target.binStack3 = null;
    target.binField3 = null;
    target.binSizeButton3 = null;
    target.unmappedLL = null;
    target.rightArrow = null;
    target.leftArrow = null;
    target.unmappedButton = null;

    // Listeners are removed after the target fields are nulled, using the separately kept clicked*
    // references. Each anonymous listener holds the fragment through the captured constructor
    // parameter.
    clickedVintageButton.setOnClickListener(null);
    clickedVintageButton = null;
    clickedWineDetailsButton.setOnClickListener(null);
    clickedWineDetailsButton = null;
    clickedSearchButton.setOnClickListener(null);
    clickedSearchButton = null;
    clickedRightArrow.setOnClickListener(null);
    clickedRightArrow = null;
    clickedLeftArrow.setOnClickListener(null);
    clickedLeftArrow = null;
    clickedUnmappedButton.setOnClickListener(null);
    clickedUnmappedButton = null;

    // The base binding is released last, mirroring the constructor, where the superclass bound
    // first.
    super.unbind();
  }
}
