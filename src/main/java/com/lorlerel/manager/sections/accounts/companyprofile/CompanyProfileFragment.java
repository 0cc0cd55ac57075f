/*
 * Shows the selected account's company details in an editable form and passes edits to a
 * presenter. setupLayout fills each input from shared preferences, wires the country picker and
 * locks the form for users without an admin flag. The update button then hands every field's text
 * to CompanyProfilePresenter.updateCompany. The presenter answers through CompanyProfileMvpView,
 * either infoChanged for a success snackbar or addFieldErrorBox for a blank name. The host must
 * implement HomeInterface and be a BaseActivity, because onAttach and createMenu cast to them.
 */
package com.lorlerel.manager.sections.accounts.companyprofile;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.sections.home.HomeInterface;
import com.lorlerel.manager.sections.home.HomeState;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class CompanyProfileFragment extends BaseFragment implements CompanyProfileMvpView{
    @BindView(R.id.company_name_input_view)     public WRInputView companyNameEditText;
    @BindView(R.id.website_input_view)          public WRInputView websiteEditText;
    @BindView(R.id.zipcode_input_view)          public WRInputView zipcodeEditText;
    @BindView(R.id.country_edittext)            public WRButtonView countrySpinner;
    @BindView(R.id.city_input_view)             public WRInputView cityEditText;
    @BindView(R.id.state_input_view)            public WRInputView stateEditText;
    @BindView(R.id.al1_input_view)              public WRInputView al1EditText;
    @BindView(R.id.al2_input_view)              public WRInputView al2EditText;
    @BindView(R.id.update_button) public WRButton updateButton;
    private CompanyProfilePresenter companyProfilePresenter;
    private HomeInterface homeInterface;

    @OnClick(R.id.update_button)
    public void updateButtonClicked() {
        Tools.hideKeyboard(getActivity());
        companyProfilePresenter.updateCompany(companyNameEditText.getText(), websiteEditText.getText(), zipcodeEditText.getText(), countrySpinner.getText(), al1EditText.getText(), al2EditText.getText(), cityEditText.getText(), stateEditText.getText());
    }

    public static CompanyProfileFragment newInstance() {
        CompanyProfileFragment fragment = new CompanyProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_company_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        createMenu();
        // onViewCreated can run again on the same fragment instance when its view is rebuilt. The
        // older presenter is therefore detached before its replacement is created.
        if (companyProfilePresenter != null) {
            companyProfilePresenter.detachView();
        }
        companyProfilePresenter = new CompanyProfilePresenter(this);
    }

    /**
     * Empties the shared toolbar's menu so this screen shows no action items. It runs from
     * onViewCreated and again whenever the menu is prepared. It returns quietly if the fragment is
     * detached or the activity has no toolbar.
     */
    public void createMenu() {
        if (getActivity() == null) {
            return;
        }
        Toolbar toolbar = ((BaseActivity)getActivity()).toolbar;
        if (toolbar == null) {
            return;
        }

        Menu menu = toolbar.getMenu();
        if(menu != null ) {
            menu.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // homeInterface is set in onAttach, which comes before onResume, so it is non-null here.
        homeInterface.homeStateChanged(HomeState.COMPANY_PROFILE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement HomeInterface. onDetach clears
        // the reference so the activity is not held after detaching.
        homeInterface = (HomeInterface)context;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        createMenu();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        homeInterface = null;
    }

    @Override
    public void infoChanged() {
        showSnackBar(getString(R.string.change_info_success));
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        toggleToolbarDivider(true);

        // Tapping the background hides the keyboard. Returning false leaves the touch unconsumed,
        // so the view's normal handling still runs.
        getView().findViewById(R.id.rootview).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Tools.hideKeyboard(v);
                return false;
            }
        });

        // Each field starts from its cached selectedAccount value, or an empty string if none is
        // stored. The presenter rewrites these same keys after a successful save, so the form
        // shows the server's values the next time it is set up.
        companyNameEditText.setText(Tools.getSharedPreferences().getString("selectedAccountName", ""));
        websiteEditText.setText(Tools.getSharedPreferences().getString("selectedAccountWebsite", ""));
        al1EditText.setText(Tools.getSharedPreferences().getString("selectedAccountAL1", ""));
        al2EditText.setText(Tools.getSharedPreferences().getString("selectedAccountAL2", ""));
        cityEditText.setText(Tools.getSharedPreferences().getString("selectedAccountCity", ""));
        stateEditText.setText(Tools.getSharedPreferences().getString("selectedAccountState", ""));
        zipcodeEditText.setText(Tools.getSharedPreferences().getString("selectedAccountZip", ""));
        countrySpinner.setText(Tools.getSharedPreferences().getString("selectedAccountCountry", ""));

        countrySpinner.setListener(new WRButtonView.WRButtonViewListener() {
            @Override
            public void buttonWasSelected() {
                // Each non-blank display country is kept once, the list is sorted, and the United
                // States string is then put first. For example, locales en_US, es_US, fr_FR and fr
                // give United States, United States, France and a blank name. That becomes
                // [France, United States] before the insert.
                Locale[] locales = Locale.getAvailableLocales();
                ArrayList<String> countries = new ArrayList<String>();
                for (Locale locale : locales) {
                    String country = locale.getDisplayCountry();
                    if (country.trim().length()>0 && !countries.contains(country)) {
                        countries.add(country);
                    }
                }
                Collections.sort(countries);
                countries.add(0, getString(R.string.united_states));

                // Picking an item only replaces the button text. The country reaches the server
                // only when the update button is pressed.
                SelectItemDialog selectItemDialog = SelectItemDialog.newInstance(countrySpinner.getText(), countries, new SelectItemDialog.SelectItemDialogListener() {
                    @Override
                    public void itemSelected(Parcelable parcelable, String itemTitle) {
                        countrySpinner.setText(itemTitle);
                    }
                });
                selectItemDialog.show(getChildFragmentManager(), selectItemDialog.getClass().getSimpleName());
            }

            @Override
            public void buttonWasCleared() {

            }
        });

        // The form stays editable if either the account-level or the user-level admin flag is
        // true. When both are false or missing, every input is disabled and the update button is
        // removed from the layout.
        if (!Tools.getSharedPreferences().getBoolean("selectedAccountAdmin", false) && !Tools.getSharedPreferences().getBoolean("isAdmin", false)) {
            companyNameEditText.setEnabled(false);
            websiteEditText.setEnabled(false);
            al1EditText.setEnabled(false);
            al2EditText.setEnabled(false);
            cityEditText.setEnabled(false);
            stateEditText.setEnabled(false);
            zipcodeEditText.setEnabled(false);
            countrySpinner.setEnabled(false);
            updateButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers a fragment destroyed before onViewCreated created a presenter.
        if (companyProfilePresenter != null) {
            companyProfilePresenter.detachView();
        }
    }

    /**
     * Marks the company name input only when the passed string matches that input's current text,
     * ignoring case.
     */
    @Override
    public void addFieldErrorBox(String field) {
        if (field.equalsIgnoreCase(companyNameEditText.getText())) {
            companyNameEditText.addErrorBox();
        }
    }

}
