/*
 * Hosts the recommendations screen. It reads a customer and an optional preference style from its
 * launch intent, titles the page with the customer's name, and places a GetRecsFragment built from
 * both values into the fragment container.
 */
package com.lorlerel.manager.sections.customers.recs;

import android.os.Bundle;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.PreferenceStyle;

public class GetRecsActivity extends BaseActivity {


    private Customer customer;

    private PreferenceStyle preferenceStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // add fragment
        if (savedInstanceState == null) {
            addFragment();
        }

    }

    @Override
    public void setContentView() {
        super.setContentView();

        setContentView(R.layout.activity_get_recs);

    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        preferenceStyle = getIntent().getParcelableExtra("preferenceStyle");
        customer = getIntent().getParcelableExtra("customer");
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // set title
        title.setText(getString(R.string.recommendations) + " " + getString(R.string.for_string) + " " + customer.getMerchant_user_name());

    }

    // replace main content with fragment
    private void addFragment() {

        // The fragment receives whatever customer and preferenceStyle hold at this point, so both
        // must already have been read from the intent.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, GetRecsFragment.newInstance(customer, preferenceStyle)).commit();

    }


}
