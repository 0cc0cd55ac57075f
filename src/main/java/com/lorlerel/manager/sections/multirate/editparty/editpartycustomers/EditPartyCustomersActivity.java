/*
 * Hosts the customer-editing screen. It reads the customer list passed in the intent extras and,
 * on a fresh start, puts an EditPartyCustomersFragment built from that list into the fragment
 * container.
 */
package com.lorlerel.manager.sections.multirate.editparty.editpartycustomers;

import android.os.Bundle;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.models.Customer;

import java.util.ArrayList;

public class EditPartyCustomersActivity extends BaseActivity
{

    private ArrayList<Customer> selectedCustomers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A restored state already has its fragment in the container, so replacing it again would
        // throw away that fragment's state.
        if (savedInstanceState == null)
        {
            addEditPartyFragment();
        }
    }

    @Override
    public void setContentView()
    {
        super.setContentView();
        setContentView(R.layout.activity_edit_party_customers);
    }

    @Override
    public void getDataFromIntent()
    {
        super.getDataFromIntent();

        // The caller must put a parcelable list under "selectedCustomers". The fragment's result
        // sends the edited list back under the same key.
        selectedCustomers = getIntent().getExtras().getParcelableArrayList("selectedCustomers");
    }

    private void addEditPartyFragment()
    {
        // Passes whatever selectedCustomers holds at this point, which is the empty list from the
        // field initializer if the intent has not been read yet.
        EditPartyCustomersFragment frag = EditPartyCustomersFragment.newInstance(selectedCustomers);

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, frag).commit();
    }

    @Override
    public void setupLayout()
    {
        super.setupLayout();
    }

}
