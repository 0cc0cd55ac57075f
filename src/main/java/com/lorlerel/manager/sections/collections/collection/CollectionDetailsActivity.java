/*
 * Hosts the collection details screen. It reads the collection id, channel id and multirate flag
 * from the intent extras. When no usable id arrives it falls back to a `collection_id` query
 * parameter on the intent's data. On first creation only, it puts a CollectionDetailsFragment
 * built from those values into `fragment_container`.
 */
package com.lorlerel.manager.sections.collections.collection;

import android.os.Bundle;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;

public class CollectionDetailsActivity extends BaseActivity {

    private long collection_id;
    private long channel_id;
    private boolean multirate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the fragment manager restores the existing fragment, so replacing it
        // again would throw that restored fragment away.
        if (savedInstanceState == null) {
            addCollectionDetailsFragment();
        }
    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_collection_details);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        if (getIntent().getExtras() != null) {
            collection_id = getIntent().getExtras().getLong("collection_id");
            channel_id = getIntent().getExtras().getLong("channel_id");
            multirate = getIntent().getExtras().getBoolean("multirate");
        }
        // An id of 0 means the extra was absent, so the id is taken from the data URI's query
        // parameter instead.
        if (collection_id == 0) {
            try {
                collection_id = Long.parseLong(getIntent().getData().getQueryParameter("collection_id"));
            } catch (NumberFormatException e) {
                collection_id = 0;
            }
        }
    }

    /**
     * The fields must already be filled by getDataFromIntent, or the fragment receives zeros;
     * `nested` is always true from here, which makes the fragment set this activity's title.
     */
    private void addCollectionDetailsFragment() {
        CollectionDetailsFragment collectionDetailsFragment = CollectionDetailsFragment.newInstance(collection_id, channel_id, true, multirate);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, collectionDetailsFragment).commit();
    }
}
