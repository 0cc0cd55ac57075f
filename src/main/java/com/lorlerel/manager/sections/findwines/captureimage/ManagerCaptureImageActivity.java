/*
 * Hosts the capture-image screen. It reads a group, a collection and a version id from the
 * launching intent, chooses a title based on whether a collection id was given, and places a
 * ManagerCaptureImageFragment built from those ids. Leaving through the Up button in multi mode
 * with files still pending asks for confirmation first. An LTTT event on the event bus also closes
 * the screen.
 */
package com.lorlerel.manager.sections.findwines.captureimage;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.models.LTTT;
import com.lorlerel.manager.sections.findwines.match.ImageRecMatchTools;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManagerCaptureImageActivity extends BaseActivity implements ConfirmationDialog.ConfirmInterface {

    /**
     * Id of the unsaved-batch confirmation. affirmativeClicked finishes the activity only for this
     * id.
     */
    private static final int ID_BATCH = 0;
    private long groupId;
    private long collectionId;
    private long versionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is placed with replace, so any fragment already in the container is swapped
        // out rather than stacked.
        addCaptureImageFragment();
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
        // Missing extras default to 0. A collectionId of 0 is what setupLayout treats as instant
        // recognition.
        groupId = getIntent().getLongExtra("groupId", 0);
        collectionId = getIntent().getLongExtra("collection_id", 0);
        versionId = getIntent().getLongExtra("versionId", 0);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        if (collectionId == 0) {
            title.setText(getString(R.string.instant_rec));
        } else {
            title.setText(getString(R.string.label_recognition));
        }
    }

    @Override
    public void negativeClicked(int id) {

    }

    @Override
    public void affirmativeClicked(int id, Parcelable object) {
        if (id == ID_BATCH) {
            finish();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button in multi mode, with at least one file pending, is intercepted; every
        // other case goes to the base handling. The dialog is committed allowing state loss, so
        // showing it does not throw if the activity's state was already saved.
        if (item.getItemId() == android.R.id.home && ImageRecMatchTools.getInstance().isMultiMode()) {
            if (ImageRecMatchTools.getInstance().getFiles().size() > 0) {
                ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(ID_BATCH, getString(R.string.batch_unsaved), getString(R.string.okay));
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(confirmationDialog, confirmationDialog.getClass().getSimpleName());
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                return super.onOptionsItemSelected(item);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        // Returning true marks the Up press as handled, so the screen stays open until the dialog
        // is confirmed.
        return true;
    }

    private void addCaptureImageFragment() {
        ManagerCaptureImageFragment managerCaptureImageFragment = ManagerCaptureImageFragment.newInstance(collectionId, versionId, groupId);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, managerCaptureImageFragment).commit();
    }

    /**
     * Delivered on the main thread, so finish runs on the UI thread whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lttt(LTTT event) {
        finish();
    }


}
