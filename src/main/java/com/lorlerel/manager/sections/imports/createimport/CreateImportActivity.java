/*
 * Hosts the import-creation screen: it reads a channel id and collection id from the launching
 * intent and puts a CreateImportFragment built from them into the fragment container. Leaving
 * through the toolbar's up button shows an unsaved-changes confirmation. A confirmation routed
 * here hides the keyboard and closes the activity.
 */
package com.lorlerel.manager.sections.imports.createimport;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;

public class CreateImportActivity extends BaseActivity implements ConfirmationDialog.ConfirmInterface{

    /**
     * Both default to 0 when the intent extra is missing, because Bundle.getLong returns 0 for an
     * absent key.
     */
    private long channel_id, collection_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            addCreateImportFragment();
        }
    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_create_import);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // getExtras() must be non-null here, so the launching intent has to carry at least one
        // extra.
        channel_id = getIntent().getExtras().getLong("channel_id");
        collection_id = getIntent().getExtras().getLong("collection_id");
    }

    /**
     * Depends on getDataFromIntent having already filled channel_id and collection_id; otherwise
     * the fragment receives zeros.
     */
    private void addCreateImportFragment() {
        CreateImportFragment createImportFragment = CreateImportFragment.newInstance(channel_id, collection_id);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, createImportFragment).commit();
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

    }


    @Override
    public void affirmativeClicked(int dialogID, Parcelable extra) {
        // dialogID is not checked, so any affirmative confirmation delivered to the activity
        // discards the form and closes it.
        Tools.hideKeyboard(this);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The up arrow asks for confirmation instead of finishing directly, so typed data
                // is not lost by one tap.
                backPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void negativeClicked(int dialogID) {

    }

    /**
     * Dialog id 0 identifies this unsaved-changes prompt.
     */
    public void backPressed(){
        ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(0,
                getString(R.string.unsaved_changes), getString(R.string.okay));
        confirmationDialog.show(getSupportFragmentManager(),confirmationDialog.getClass().getSimpleName());
    }

}
