/*
 * Connects ImageRecMatchFragment's view fields to views in its layout, and routes clicks on six of
 * them to fragment methods. Each required lookup throws if the id is missing or the view has
 * another type, so the layout ids and fields must stay in step. Clicks pass through
 * DebouncingOnClickListener, which ignores repeat clicks arriving in quick succession. The
 * clickable views are also kept in this binding's own fields, so unbind can detach their listeners
 * after the fragment's fields are cleared.
 */
package com.lorlerel.manager.sections.findwines.match;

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
import com.lorlerel.manager.views.WRTextView;

public class ImageRecMatchFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ImageRecMatchFragment target;

  /**
   * These six references exist only so unbind can remove each click listener; they are independent
   * of the fragment's fields.
   */
  private View wineDetailsButtonView;

  private View wineImageClickView;

  private View searchButtonView;

  private View previousButtonView;

  private View submitButtonView;

  private View nextButtonView;

  public ImageRecMatchFragment_ViewBinding(final ImageRecMatchFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // One lookup serves both the field and the click listener. The quoted description appears in
    // the exception message if the view is missing or has the wrong type.
    view = Utils.findRequiredView(source, R.id.wine_image, "field 'wineImageView' and method 'wineImageClicked'");
    target.wineImageView = Utils.castView(view, R.id.wine_image, "field 'wineImageView'", SimpleDraweeView.class);
    wineImageClickView = view;
    // A tap on the image calls the fragment's wineImageClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.wineImageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.wineDetailsButton, "field 'wineDetailsButton' and method 'wineDetailsClicked'");
    target.wineDetailsButton = Utils.castView(view, R.id.wineDetailsButton, "field 'wineDetailsButton'", WRButton.class);
    wineDetailsButtonView = view;
    // Calls wineDetailsClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.wineDetailsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.searchButton, "field 'searchButton' and method 'searchButtonClicked'");
    target.searchButton = Utils.castView(view, R.id.searchButton, "field 'searchButton'", WRButton.class);
    searchButtonView = view;
    // Calls searchButtonClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.searchButtonClicked();
      }
    });
    // Views without click handlers are looked up and cast in one step.
    target.orTV = Utils.findRequiredViewAsType(source, R.id.orTV, "field 'orTV'", WRTextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.matchRV, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.submit_button, "field 'submitButton' and method 'submitClicked'");
    target.submitButton = Utils.castView(view, R.id.submit_button, "field 'submitButton'", WRButton.class);
    submitButtonView = view;
    // Calls submitClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.submitClicked();
      }
    });
    target.noMatch = Utils.findRequiredViewAsType(source, R.id.noMatch, "field 'noMatch'", WRCheckBox.class);
    view = Utils.findRequiredView(source, R.id.previousButton, "field 'previousButton' and method 'previousClicked'");
    target.previousButton = Utils.castView(view, R.id.previousButton, "field 'previousButton'", ImageView.class);
    previousButtonView = view;
    // Calls previousClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.previousClicked();
      }
    });
    target.search_container = Utils.findRequiredViewAsType(source, R.id.search_container, "field 'search_container'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.nextButton, "field 'nextButton' and method 'nextClicked'");
    target.nextButton = Utils.castView(view, R.id.nextButton, "field 'nextButton'", ImageView.class);
    nextButtonView = view;
    // Calls nextClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.nextClicked();
      }
    });
    // The remaining inputs and containers have no listeners here; the fragment handles any
    // interaction with them itself.
    target.titleInput = Utils.findRequiredViewAsType(source, R.id.title_input_view, "field 'titleInput'", WRInputView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    target.noMatchLL = Utils.findRequiredViewAsType(source, R.id.noMatchLL, "field 'noMatchLL'", LinearLayout.class);
    target.brandInputView = Utils.findRequiredViewAsType(source, R.id.brand_input_view, "field 'brandInputView'", WRInputViewAuto.class);
    target.geographyInputView = Utils.findRequiredViewAsType(source, R.id.geography_input_view, "field 'geographyInputView'", WRInputViewAuto.class);
    target.grapeInputView = Utils.findRequiredViewAsType(source, R.id.grape_input_view, "field 'grapeInputView'", WRInputViewAuto.class);
    target.wineTypeButton = Utils.findRequiredViewAsType(source, R.id.wine_type_input_button, "field 'wineTypeButton'", WRButtonView.class);
    target.backImageButton = Utils.findRequiredViewAsType(source, R.id.back_image_button, "field 'backImageButton'", SimpleDraweeView.class);
    target.submit_info = Utils.findRequiredViewAsType(source, R.id.submit_info, "field 'submit_info'", ScrollView.class);
    target.yourSubmission = Utils.findRequiredViewAsType(source, R.id.your_submission, "field 'yourSubmission'", WRTextView.class);
  }

  @Override
  public void unbind() {
    ImageRecMatchFragment target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared, so the fragment holds no views after unbind.
    target.wineImageView = null;
    target.wineDetailsButton = null;
    target.searchButton = null;
    target.orTV = null;
    target.recyclerView = null;
    target.submitButton = null;
    target.noMatch = null;
    target.previousButton = null;
    target.search_container = null;
    target.nextButton = null;
    target.titleInput = null;
    target.searchView = null;
    target.noMatchLL = null;
    target.brandInputView = null;
    target.geographyInputView = null;
    target.grapeInputView = null;
    target.wineTypeButton = null;
    target.backImageButton = null;
    target.submit_info = null;
    target.yourSubmission = null;

    // Listeners are removed so a click after unbind cannot call back into a fragment whose fields
    // are now null.
    wineImageClickView.setOnClickListener(null);
    wineImageClickView = null;
    wineDetailsButtonView.setOnClickListener(null);
    wineDetailsButtonView = null;
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
    previousButtonView.setOnClickListener(null);
    previousButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;

    // The base binding is released last, after this class's own references.
    super.unbind();
  }
}
