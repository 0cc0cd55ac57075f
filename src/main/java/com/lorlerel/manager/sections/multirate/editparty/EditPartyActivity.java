/*
 * Hosts the party edit screen: it reads the party id from the launching intent's extras and places
 * EditPartyFragment in the fragment container.
 */
package com.lorlerel.manager.sections.multirate.editparty;

import android.os.Bundle;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;

public class EditPartyActivity extends BaseActivity {
    private long party_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            addEditPartyFragment();
        }
    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_edit_party);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        party_id = getIntent().getExtras().getLong("party_id");
    }

    private void addEditPartyFragment() {
        EditPartyFragment fragment = EditPartyFragment.newInstance(party_id);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

    }
}
