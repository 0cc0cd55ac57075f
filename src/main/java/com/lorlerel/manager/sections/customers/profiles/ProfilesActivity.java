package com.lorlerel.manager.sections.customers.profiles;

import android.os.Bundle;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;

public class ProfilesActivity extends BaseActivity{

    /*  LIFECYCLE METHODS / INITIALIZERS    */
    //region
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after a configuration change the
        // fragment manager restores the existing one.
        if (savedInstanceState == null) {
            addFragment();
        }
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
    }

    //endregion

    /*  INHERITED METHODS   */
    //region
    @Override
    public void setContentView() {
        super.setContentView();
        // The profiles layout must contain fragment_container for addFragment to target.
        setContentView(R.layout.activity_profiles);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        title.setText(getString(R.string.customer_profiles));
    }

    //endregion

    /*  NON-INHERITED METHODS   */
    //region
    private void addFragment(){
        ProfilesFragment profilesFragment = ProfilesFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, profilesFragment).commit();
    }
    //endregion

}
