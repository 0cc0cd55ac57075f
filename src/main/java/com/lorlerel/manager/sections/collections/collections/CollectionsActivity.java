/*
 * Hosts the collection list for one channel. It reads the channel id and the multirate flag from
 * the launching intent. On first creation it places a non-edit CollectionsFragment in the fragment
 * container.
 */
package com.lorlerel.manager.sections.collections.collections;

import android.os.Bundle;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;

public class CollectionsActivity extends BaseActivity {

    private long channel_id;
    private boolean multirate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and replacing it here would throw away its restored state.
        if (savedInstanceState == null) {
            addCollectionsFragment();
        }
    }

    @Override
    public void getDataFromIntent()
    {
        super.getDataFromIntent();

        // getExtras() is null when the intent has no extras, so the launcher must supply them. A
        // missing key reads as 0 or false.
        channel_id = getIntent().getExtras().getLong("channel_id");
        multirate = getIntent().getExtras().getBoolean("multirate");
    }

    @Override
    public void setContentView()
    {
        super.setContentView();

        setContentView(R.layout.activity_collections);
    }

    @Override
    public void setupLayout()
    {
        super.setupLayout();

        title.setText(getString(R.string.select_collection));
    }

    private void addCollectionsFragment()
    {
        CollectionsFragment collectionsFragment = CollectionsFragment.newInstance(channel_id, false, multirate);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, collectionsFragment).commit();
    }
}
