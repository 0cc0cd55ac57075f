/*
 * Hosts the will-they screen for one customer, read from the launching intent's "customer" extra.
 * The toolbar title wraps that customer's merchant user name between two strings. On a fresh start
 * it puts a WillTheyFragment built from the same customer into the fragment container.
 */
package com.lorlerel.manager.sections.customers.willthey;

import android.os.Bundle;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.models.Customer;

public class WillTheyActivity extends BaseActivity {

    private Customer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the existing fragment, and adding again
        // would replace it with a new one. addWineSearchFragment reads customer, so
        // getDataFromIntent must already have run.
        if (savedInstanceState == null) {
            addWineSearchFragment();
        }

    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_manager_wine_search);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        customer = getIntent().getParcelableExtra("customer");
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        // The intent must carry a "customer" extra, or customer is null and this line throws.
        title.setText(getString(R.string.will) + " " + customer.getMerchant_user_name() + " " + getString(R.string.like_it));
        toggleToolbarDivider(false);
    }

    private void addWineSearchFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, WillTheyFragment.newInstance(customer))
                .commit();
    }

}
