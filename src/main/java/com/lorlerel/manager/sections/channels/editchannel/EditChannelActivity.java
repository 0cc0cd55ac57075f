/*
 * Hosts the channel-editing screen: it reads channel_id from the launching intent, puts an
 * EditChannelFragment for that id into fragment_container on first creation, and asks for
 * confirmation before leaving through the toolbar's home button. Confirming hides the keyboard and
 * finishes the activity, and declining leaves the user on the screen.
 */
package com.lorlerel.manager.sections.channels.editchannel;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;

public class EditChannelActivity extends BaseActivity implements ConfirmationDialog.ConfirmInterface {

    private long channel_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, which replace would otherwise swap for a new one.
        if (savedInstanceState == null) {
            addEditChannelFragment();
        }
    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_edit_channel);
    }


    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // getExtras() is null for an intent without extras, and getLong returns 0 when the key is
        // missing. addEditChannelFragment needs this value set before it runs.
        channel_id = getIntent().getExtras().getLong("channel_id");
    }

    private void addEditChannelFragment() {
        EditChannelFragment editChannelFragment = EditChannelFragment.newInstance(channel_id);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, editChannelFragment).commit();
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Request code 0; affirmativeClicked ignores the code and the parcelable.
                ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(0, getString(R.string.unsaved_changes),
                        getString(R.string.okay));
                confirmationDialog.show(getSupportFragmentManager(), confirmationDialog.getClass().getSimpleName());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void affirmativeClicked(int requestCode, Parcelable parcelable) {
        Tools.hideKeyboard(this);
        finish();
    }

    /**
     * Left empty on purpose, so choosing the negative button just closes the dialog and stays on
     * the edit screen.
     */
    @Override
    public void negativeClicked(int requestCode) {

    }
}
