/*
 * Hosts the collection editor: it reads a channel id and a collection id from the launching
 * intent, places an EditCollectionFragment built from them into the fragment container, and
 * intercepts the toolbar home button to ask for confirmation before leaving. The confirmation
 * dialog reports back through the ConfirmInterface callbacks, and only the affirmative answer
 * closes the activity. The ids must be filled by getDataFromIntent before
 * addEditCollectionFragment runs, otherwise both reach the fragment as 0.
 */
package com.lorlerel.manager.sections.collections.editcollection;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;

public class EditCollectionActivity extends BaseActivity implements ConfirmationDialog.ConfirmInterface {
    private long channel_id;
    private long collection_id;

    /*--------------------------------
      ACTIVITY LIFECYCLE METHODS
    --------------------------------*/

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and replacing it again would discard its restored state.
        if (savedInstanceState == null) {
            addEditCollectionFragment();
        }
    }

    /*--------------------------------
              OVERRIDE METHODS
    --------------------------------*/

    @Override public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_edit_collection);
    }

    @Override public void getDataFromIntent() {
        super.getDataFromIntent();
        // getLong returns 0 when a key is absent, so a missing id arrives as 0 rather than
        // failing; getExtras() itself must be non-null here.
        channel_id = getIntent().getExtras().getLong("channel_id");
        collection_id = getIntent().getExtras().getLong("collection_id");
    }

    /*--------------------------------
             SETUP METHODS
    --------------------------------*/

    private void addEditCollectionFragment() {
        EditCollectionFragment fragment = EditCollectionFragment.newInstance(channel_id, collection_id);
        // replace removes any fragment already in the container; commit is asynchronous, so the
        // fragment is attached later on the main thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override public void setupLayout() {
        super.setupLayout();

    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Ask for confirmation before leaving with unsaved changes
                ConfirmationDialog dialog = ConfirmationDialog.newInstance(0, getString(R.string.unsaved_changes), getString(R.string.okay));
                dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*--------------------------------
                 CALLBACKS
    --------------------------------*/

    @Override public void affirmativeClicked(int requestCode, Parcelable parcelable) {
        // The keyboard is hidden before finishing so it does not stay over the screen underneath.
        Tools.hideKeyboard(this);
        finish();
    }

    /**
     * Declining keeps the editor open with its edits intact.
     */
    @Override public void negativeClicked(int requestCode) {
        /* do absolutely nothing */
    }
}
