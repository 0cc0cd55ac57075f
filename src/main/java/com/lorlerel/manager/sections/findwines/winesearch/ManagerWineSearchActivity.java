/*
 * Hosts the wine search fragment and passes it the collection, version and group ids and the
 * optional image read from the launching intent. A collection id of 0, which is also the default
 * when the extra is absent, selects the instant-recognition title; any other value selects the
 * keyboard title. The activity finishes when an LTTT event arrives on the main thread.
 */
package com.lorlerel.manager.sections.findwines.winesearch;

import android.os.Bundle;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.models.LTTT;
import com.lorlerel.manager.models.Media;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManagerWineSearchActivity extends BaseActivity {
    private long versionId;
    private long groupId;
    private long collection_id;
    private Media image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            addWineSearchFragment();
        }
        registerEventBus();
    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_manager_wine_search);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        collection_id = getIntent().getLongExtra("collection_id", 0);
        groupId = getIntent().getLongExtra("groupId", 0);
        versionId = getIntent().getLongExtra("versionId", 0);
        image = getIntent().getParcelableExtra("image");
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        if (collection_id == 0){
            title.setText(getString(R.string.instant_rec));
        }else
            title.setText(getString(R.string.by_keyboard));

        toggleToolbarDivider(false);
    }

    private void addWineSearchFragment(){
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container,ManagerWineSearchFragment.newInstance(collection_id, versionId, groupId, image))
                .commit();
    }

    /**
     * The search fragment posts LTTT after a wine is picked in instant-recognition mode; finishing
     * here closes this screen too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lttt(LTTT lttt){
        finish();
    }
}
