/*
 * Connects the company profile fragment to its layout. The constructor looks up eight inputs and
 * the update button by ID, stores them in the fragment's fields and wires the button to
 * updateButtonClicked. unbind reverses all of it. Each lookup throws if its view is missing or has
 * the wrong type, so the layout must already be inflated.
 */
package com.lorlerel.manager.sections.accounts.companyprofile;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRInputView;

public class CompanyProfileFragment_ViewBinding extends BaseFragment_ViewBinding {
  private CompanyProfileFragment target;

  private View updateButtonView;

  public CompanyProfileFragment_ViewBinding(CompanyProfileFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.companyNameEditText = Utils.findRequiredViewAsType(source, R.id.company_name_input_view, "field 'companyNameEditText'", WRInputView.class);
    target.websiteEditText = Utils.findRequiredViewAsType(source, R.id.website_input_view, "field 'websiteEditText'", WRInputView.class);
    target.zipcodeEditText = Utils.findRequiredViewAsType(source, R.id.zipcode_input_view, "field 'zipcodeEditText'", WRInputView.class);
    target.countrySpinner = Utils.findRequiredViewAsType(source, R.id.country_edittext, "field 'countrySpinner'", WRButtonView.class);
    target.cityEditText = Utils.findRequiredViewAsType(source, R.id.city_input_view, "field 'cityEditText'", WRInputView.class);
    target.stateEditText = Utils.findRequiredViewAsType(source, R.id.state_input_view, "field 'stateEditText'", WRInputView.class);
    target.al1EditText = Utils.findRequiredViewAsType(source, R.id.al1_input_view, "field 'al1EditText'", WRInputView.class);
    target.al2EditText = Utils.findRequiredViewAsType(source, R.id.al2_input_view, "field 'al2EditText'", WRInputView.class);
    view = Utils.findRequiredView(source, R.id.update_button, "field 'updateButton' and method 'updateButtonClicked'");
    target.updateButton = Utils.castView(view, R.id.update_button, "field 'updateButton'", WRButton.class);
    updateButtonView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a quick double tap sends one update.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CompanyProfileFragment target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.companyNameEditText = null;
    target.websiteEditText = null;
    target.zipcodeEditText = null;
    target.countrySpinner = null;
    target.cityEditText = null;
    target.stateEditText = null;
    target.al1EditText = null;
    target.al2EditText = null;
    target.updateButton = null;

    // The click listener keeps a reference to the fragment. It is removed and the button reference
    // dropped so the fragment can be released.
    updateButtonView.setOnClickListener(null);
    updateButtonView = null;

    super.unbind();
  }
}
