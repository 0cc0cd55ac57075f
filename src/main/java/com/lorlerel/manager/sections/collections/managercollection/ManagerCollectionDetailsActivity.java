/*
 * An activity that hosts the collection details fragment and passes it the collection and channel
 * IDs taken from its launch intent. It also shows a success snackbar when the intent carries one.
 */
package com.lorlerel.manager.sections.collections.managercollection;

import android.os.Bundle;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.tools.Tools;

public class ManagerCollectionDetailsActivity extends BaseActivity {

    private long channel_id;
    private long collection_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // already holds it, so it is not created again.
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
        // getLong returns 0 when a key is missing, but the extras bundle itself must be present.
        channel_id = getIntent().getExtras().getLong("channel_id");
        collection_id = getIntent().getExtras().getLong("collection_id");
        if(!Tools.isNullOrWhitespace(getIntent().getExtras().getString("successSnack"))){
            showSnackBar(getIntent().getExtras().getString("successSnack"));
        }
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
    }

    private void addCollectionDetailsFragment(){
        // The IDs go collection first and channel second, the reverse of the field order, with
        // true as the third argument.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                ManagerCollectionDetailsFragment.newInstance(collection_id, channel_id, true)).commit();
    }
}
