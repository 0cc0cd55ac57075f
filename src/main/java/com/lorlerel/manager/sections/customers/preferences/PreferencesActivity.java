/*
 * Hosts the customer preferences screen. It reads the Customer passed in the launching intent and
 * titles the toolbar with that customer's name followed by the preference profile label. It hides
 * the toolbar divider and, on first creation, places a PreferencesFragment for the same customer
 * in the fragment container.
 */
package com.lorlerel.manager.sections.customers.preferences;

import android.os.Bundle;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.models.Customer;

public class PreferencesActivity extends BaseActivity {
    private Customer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Add the preferences fragment
        if (savedInstanceState == null) {
            // Runs only on a fresh start. After recreation the fragment manager restores the
            // existing fragment, so skipping this keeps that fragment and its state rather than
            // replacing it with a new one.
            addFragment();
        }
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // Requires the intent to carry extras holding a Customer parcelable under "customer";
        // without extras, getExtras() returns null and this line throws.
        customer = getIntent().getExtras().getParcelable("customer");
    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_preferences);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // Set the title to 'Name Preferences'
        title.setText(customer.getMerchant_user_name() + " " + getString(R.string.preference_profile));

        // Remove the toolbar divider
        toggleToolbarDivider(false);
    }

    /**
     * Uses customer, so getDataFromIntent must already have run when this is called.
     */
    private void addFragment() {
        // Create the preferences fragment
        PreferencesFragment preferencesFragment = PreferencesFragment.newInstance(customer);

        // Replace the fragment container with the preferencesFragment
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, preferencesFragment).commit();
    }
}
