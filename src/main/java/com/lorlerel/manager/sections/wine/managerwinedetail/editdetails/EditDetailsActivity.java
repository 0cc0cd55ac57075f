/*
 * Hosts the details editor. It reads an ordering id from the launching intent and, on first
 * creation, puts an EditDetailsFragment built with that id into the fragment container. It also
 * sets the toolbar title. Pressing home opens a confirmation dialog about unsaved changes, and
 * only its affirmative answer hides the keyboard and closes the screen.
 */
package com.lorlerel.manager.sections.wine.managerwinedetail.editdetails;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;

public class EditDetailsActivity extends BaseActivity implements ConfirmationDialog.ConfirmInterface {

    /**
     * Set from the intent extras and passed unchanged to the fragment; not used anywhere else.
     */
    private long orderingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped after recreation because the fragment manager restores the existing fragment
        // itself, and adding another here would stack a second copy in the container.
        if (savedInstanceState == null) {
            addEditDetailsFragment();
        }
    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_edit_details);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // Assumes the intent carries extras; if the key is absent, getLong returns 0.
        orderingId = getIntent().getExtras().getLong("orderingId");
    }

    /**
     * Reads orderingId, so getDataFromIntent must already have run by the time onCreate reaches
     * this call.
     */
    private void addEditDetailsFragment() {
        EditDetailsFragment editDetailsFragment = EditDetailsFragment.newInstance(orderingId);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, editDetailsFragment)
                .commit();
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        title.setText(getString(R.string.edit_details));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home never closes the screen directly; the dialog's id 0 comes back to
                // affirmativeClicked, which ignores it and finishes.
                ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(0, getString(R.string.unsaved_changes), getString(R.string.okay));
                confirmationDialog.show(getSupportFragmentManager(), confirmationDialog.getClass().getSimpleName());
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void affirmativeClicked(int dialogId, Parcelable dataToPass) {
        Tools.hideKeyboard(this);
        finish();
    }

    /**
     * Declining does nothing, so the user stays on the editor with their input intact.
     */
    @Override
    public void negativeClicked(int dialogId) {

    }
}
