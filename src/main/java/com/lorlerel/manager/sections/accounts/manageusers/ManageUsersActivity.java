/*
 * Hosts the user-permission list screen: it takes an int "level" from the launching intent, sets
 * the layout and title, and on first creation places a ManageUsersFragment built with that level
 * in the fragment container. addFragment reads the level field, so that field must already hold
 * the intent value when onCreate reaches it after super.onCreate.
 */
package com.lorlerel.manager.sections.accounts.manageusers;

import android.os.Bundle;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;

public class ManageUsersActivity extends BaseActivity {

    private int level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager with its original
        // arguments, so a new one is only built when there is no saved state.
        if (savedInstanceState == null) {
            addFragment();
        }
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // Falls back to 0 when the extra is missing, which the fragment and presenter treat as the
        // account scope.
        level = getIntent().getIntExtra("level", 0);
    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_manage_users);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        title.setText(getString(R.string.manage_users));
    }

    private void addFragment(){
        ManageUsersFragment manageUsersFragment = ManageUsersFragment.newInstance(level);
        // replace leaves only this fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, manageUsersFragment).commit();
    }
}
