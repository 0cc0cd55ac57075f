/*
 * Hosts the email screen for one campaign: it reads the campaign id and name from the launching
 * intent, shows the name as the toolbar title, and places a fragment built from the id in the
 * container. After recreation it reuses the restored fragment.
 */
package com.lorlerel.manager.sections.emails.email;

import android.os.Bundle;
import android.view.MenuItem;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;

public class EmailActivity extends BaseActivity {
    private long campaignId;
    private String campaignName;
    private EmailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start adds the fragment, because after recreation the fragment manager has
        // already restored it. In that case only the reference is looked up again, so that
        // fragment stays non-null for the up-arrow handler.
        if (savedInstanceState == null) {
            addFragment();
        } else {
            fragment = (EmailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        campaignId = getIntent().getExtras().getLong("campaignId");
        campaignName = getIntent().getExtras().getString("campaignName");
    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_email);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        toggleToolbarDivider(false);

        title.setText(campaignName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow is routed to the fragment's own back handling instead of
            // finishing the activity directly.
            case android.R.id.home:
                fragment.backPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addFragment() {
        // This relies on campaignId having already been read from the intent extras; otherwise the
        // fragment gets the default 0.
        fragment = EmailFragment.newInstance(campaignId);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }
}
