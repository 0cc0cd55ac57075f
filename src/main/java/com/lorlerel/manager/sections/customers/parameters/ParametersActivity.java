/*
 * Hosts the tag list for one customer. The customer parcel read from the launching intent titles
 * the toolbar and is handed to a new ParametersFragment placed in the fragment container.
 */
package com.lorlerel.manager.sections.customers.parameters;

import android.os.Bundle;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.models.Customer;

public class ParametersActivity extends BaseActivity {

    /* data */
    private Customer customer;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the existing fragment, and adding again would swap in a fresh instance.
        if (savedInstanceState == null) {
            addFragment();
        }
    }

    @Override public void getDataFromIntent() {
        super.getDataFromIntent();
        // Throws if the intent has no extras. addFragment and setupLayout both dereference
        // customer, so this must run before them.
        customer = getIntent().getExtras().getParcelable("customer");
    }

    @Override public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_parameters);
    }

    @Override public void setupLayout() {
        super.setupLayout();
        title.setText(customer.getMerchant_user_name() + " " + getString(R.string.tags));
        toggleToolbarDivider(false);
    }

    private void addFragment() {
        ParametersFragment parametersFragment = ParametersFragment.newInstance(customer);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, parametersFragment).commit();
    }

}
