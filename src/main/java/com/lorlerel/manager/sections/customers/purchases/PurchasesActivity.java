/*
 * Hosts one customer's purchase history screen. It reads the customer passed in the launching
 * intent and titles the toolbar with that customer's name. It then places a PurchasesFragment
 * built for the same customer into the fragment container.
 */
package com.lorlerel.manager.sections.customers.purchases;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.models.Customer;

public class PurchasesActivity extends BaseActivity {

    private Customer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the fragment it already holds, so the
        // fragment is added only on a fresh start; adding it again would rebuild it and restart
        // its load.
        if (savedInstanceState == null) {
            addFragment();
        }
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // The extras must carry a customer under key "customer"; setupLayout and addFragment both
        // read this field and fail on null.
        customer = getIntent().getExtras().getParcelable("customer");
    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_purchases);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        title.setText(customer.getMerchant_user_name() + " " + getString(R.string.purchase_history));
        toggleToolbarDivider(false);
    }


    // Fragment

    private void addFragment() {
        PurchasesFragment fragment = PurchasesFragment.newInstance(customer);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
