/*
 * Profile editing screen for first and last name, zip code, country, birth year and gender.
 * setupLayout copies the shared user's values into the controls. It also gives the three picker
 * buttons listeners that build a choice list and open a SelectItemDialog, whose selection becomes
 * the button text. The update button passes all six texts to ChangeInfoPresenter, which validates
 * and saves them. The presenter then calls back infoChanged to close the screen, or
 * addFieldErrorBox to flag a blank field.
 */
package com.lorlerel.manager.sections.settings.changeinfo;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ChangeInfoActivity
    extends BaseActivity
    implements ChangeInfoMvpView {

    /**
     * Created in onCreate and detached in onDestroy.
     */
    private ChangeInfoPresenter changeInfoPresenter;

    @BindView(R.id.first_name_input_view)
    public WRInputView firstNameEditText;
    @BindView(R.id.last_name_input_view)
    public WRInputView lastNameEditText;
    @BindView(R.id.zipcode_input_view)
    public WRInputView zipcodeEditText;
    @BindView(R.id.country_edittext)
    public WRButtonView countrySpinner;
    @BindView(R.id.birth_year_edittext)
    public WRButtonView birthYearSpinner;
    @BindView(R.id.gender_edittext)
    public WRButtonView genderSpinner;
    @BindView(R.id.update_button)
    public WRButton updateButton;

    @OnClick(R.id.update_button)
    public void updateButtonClicked() {
        // Passes the text exactly as shown. The presenter checks first, last, zip, country, birth
        // year and gender in that order, and stops at the first blank one.
        changeInfoPresenter.updateUser(
                firstNameEditText.getText(),
                lastNameEditText.getText(),
                zipcodeEditText.getText(),
                countrySpinner.getText(),
                birthYearSpinner.getText(),
                genderSpinner.getText()
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeInfoPresenter = new ChangeInfoPresenter(this);
    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_change_info);
    }

    @Override
    public void getDataFromIntent() {
        // Only defers to the base class; the screen reads everything from the shared user, not
        // from the intent.
        super.getDataFromIntent();
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        View view = findViewById(android.R.id.content).getRootView();
        view.findViewById(R.id.rootview).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Tools.hideKeyboard(ChangeInfoActivity.this);

                // Returning false lets the touch reach child views after the keyboard is hidden.
                return false;
            }
        });

        title.setText(getString(R.string.profile_info));

        firstNameEditText.setText(Tools.getUser().getFirstName());
        lastNameEditText.setText(Tools.getUser().getLastName());
        zipcodeEditText.setText(Tools.getUser().getZipCode());
        countrySpinner.setText(Tools.getUser().getCountry());
        // A stored birth year of 0 is treated as unset and leaves the button empty rather than
        // showing 0.
        if(Tools.getUser().getBirthYear() != 0)
            birthYearSpinner.setText(Integer.toString(Tools.getUser().getBirthYear()));
        genderSpinner.setText(Tools.getUser().getGender());

        // spinner set up
        countrySpinner.setListener(new WRButtonView.WRButtonViewListener() {
            @Override
            public void buttonWasSelected() {
                // country list
                Locale[] availableLocales = Locale.getAvailableLocales();
                ArrayList<String> countries = new ArrayList<>();
                for (Locale locale : availableLocales) {
                    // Display names follow the device's default locale. Locales with no country
                    // give an empty name and are skipped, and many locales share one country,
                    // hence the duplicate check.
                    String countryName = locale.getDisplayCountry();
                    if (countryName.trim().length() > 0 && !countries.contains(countryName)) {
                        countries.add(countryName);
                    }
                }
                // Natural String order, which is case-sensitive and not locale-aware.
                Collections.sort(countries);
                // The united_states entry is inserted at the top after sorting, so it heads the
                // list even if the sorted list also contains it.
                countries.add(0, getString(R.string.united_states));

                // dialog
                SelectItemDialog selectItemDialog = SelectItemDialog.newInstance(countrySpinner.getText(), countries, new SelectItemDialog.SelectItemDialogListener() {
                    @Override
                    public void itemSelected(Parcelable parcelable, String item) {
                        // The chosen item only becomes the button text; nothing is sent until the
                        // update button is pressed.
                        countrySpinner.setText(item);
                    }
                });

                selectItemDialog.show(getSupportFragmentManager(), selectItemDialog.getClass().getSimpleName());
            }

            @Override
            public void buttonWasCleared() {

            }
        });
        birthYearSpinner.setListener(new WRButtonView.WRButtonViewListener() {
            @Override
            public void buttonWasSelected() {
                // birth year list
                Calendar now = new GregorianCalendar();
                int year = now.get(Calendar.YEAR);
                ArrayList<String> years = new ArrayList<>();
                // The list starts 18 years before the current year and holds 100 years: for a
                // current year Y it runs from Y-18 down to Y-117.
                year -= 18;
                for(int j = year; j > year - 100; j--)
                    years.add(String.valueOf(j));

                // dialog
                SelectItemDialog selectItemDialog = SelectItemDialog.newInstance(birthYearSpinner.getText(), years, new SelectItemDialog.SelectItemDialogListener() {
                    @Override
                    public void itemSelected(Parcelable parcelable, String item) {
                        birthYearSpinner.setText(item);
                    }
                });

                selectItemDialog.show(getSupportFragmentManager(), selectItemDialog.getClass().getSimpleName());
            }

            @Override
            public void buttonWasCleared() {

            }
        });
        genderSpinner.setListener(new WRButtonView.WRButtonViewListener() {
            @Override
            public void buttonWasSelected() {
                // gender list
                ArrayList<String> genders = new ArrayList<>();
                // The chosen label text, in the app's current language, is what the presenter
                // stores as the gender.
                genders.add(getString(R.string.male));
                genders.add(getString(R.string.female));
                genders.add(getString(R.string.nonbinary));

                // dialog
                SelectItemDialog selectItemDialog = SelectItemDialog.newInstance(genderSpinner.getText(), genders, new SelectItemDialog.SelectItemDialogListener() {
                    @Override
                    public void itemSelected(Parcelable parcelable, String item) {
                        genderSpinner.setText(item);
                    }
                });

                selectItemDialog.show(getSupportFragmentManager(), selectItemDialog.getClass().getSimpleName());
            }

            @Override
            public void buttonWasCleared() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (changeInfoPresenter != null) {
            changeInfoPresenter.detachView();
        }
    }

    @Override
    public void infoChanged() {
        // Closes the screen once the presenter reports the save done.
        finish();
    }

    @Override
    public void addFieldErrorBox(String field) {
        // The presenter passes the blank value, not a field name, so the box goes to the first
        // field in this order whose text equals it, ignoring case. Example: with the zip code and
        // gender both empty, the presenter reports the zip code, but both texts match and gender
        // is checked first here, so gender is the field marked.
        if(field.equalsIgnoreCase(firstNameEditText.getText())) {
            firstNameEditText.addErrorBox();
        }else if(field.equalsIgnoreCase(lastNameEditText.getText())){
            lastNameEditText.addErrorBox();
        }else if(field.equalsIgnoreCase(genderSpinner.getText())){
            genderSpinner.addErrorBox();
        }else if(field.equalsIgnoreCase(birthYearSpinner.getText())){
            birthYearSpinner.addErrorBox();
        }else if(field.equalsIgnoreCase(zipcodeEditText.getText())){
            zipcodeEditText.addErrorBox();
        }else if(field.equalsIgnoreCase(countrySpinner.getText())){
            countrySpinner.addErrorBox();
        }
    }
}
