/*
 * Runs a camera screen that takes a photo or picks one from the gallery, passes it to
 * ManagerCaptureImagePresenter, and records each accepted image in the shared ImageRecMatchTools
 * singleton. Camera and storage permissions are checked on create and on every resume. The camera
 * is opened off the main thread by OpenCamera and released in onPause. A shutter press hides the
 * controls, autofocuses, then takes the picture, and onPictureTaken hands the bytes and frame size
 * to the presenter. The presenter's callbacks then lead to ImageRecWineDialog, the match activity
 * or the collection details screen, and in multi mode photos pile up until Done passes control
 * back to the presenter.
 */
package com.lorlerel.manager.sections.findwines.captureimage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsActivity;
import com.lorlerel.manager.sections.findwines.match.ImageRecMatchActivity;
import com.lorlerel.manager.sections.findwines.match.ImageRecMatchTools;
import com.lorlerel.manager.sections.findwines.winesearch.ManagerWineSearchActivity;
import com.lorlerel.manager.sections.lttt.ImageRecResultsActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;

import java.io.File;

public class ManagerCaptureImageFragment extends BaseFragment implements ConfirmationDialog.ConfirmInterface, Camera.PictureCallback,
        Camera.AutoFocusCallback, ManagerCaptureImageMvpView, ImageRecWineDialog.ImageRecWineInterface {

    /**
     * Host frame for the CameraPreview surface; OpenCamera adds the surface and onPause removes
     * it.
     */
    @BindView(R.id.camera_preview)
    public FrameLayout preview;
    @BindView(R.id.camera_previous_picture_button)
    public SimpleDraweeView previousPictureButton;
    /**
     * Its on-screen width and height go with every captured or picked image to getFileLocation.
     */
    @BindView(R.id.camera_label_frame_image_view)
    public ImageView labelFrameImageView;
    /**
     * Faded out while an image is being processed, and faded back in by showCameraControls or
     * reset.
     */
    @BindView(R.id.camera_controls)
    public RelativeLayout cameraControls;
    @BindView(R.id.camera_library_preview_imageview)
    public SimpleDraweeView libraryPreviewImageView;
    /**
     * Hidden when collectionId is 0, and also once a photo is accepted in multi mode.
     */
    @BindView(R.id.camera_multi_button)
    public ImageView multiButton;
    /**
     * Made visible by continuePressed in multi mode; pressing it calls the presenter's finishUp.
     */
    @BindView(R.id.done_button)
    public WRButton doneButton;

    private ManagerCaptureImagePresenter captureImagePresenter;
    /**
     * Set only in OpenCamera.onPostExecute and nulled in onPause, so it is null before the first
     * open completes and when Camera.open failed; takePictureClicked catches the resulting
     * exception and restores the controls.
     */
    private Camera mCamera;
    /**
     * Surface view bound to the current mCamera; each new open replaces it.
     */
    private CameraPreview mPreview;
    /**
     * Set when a permission result is not fully granted; onResume shows the denial dialog once and
     * clears the flag.
     */
    private boolean showPermissionDeniedMessage;
    /**
     * Task that may still be opening a camera; cancelling it means onCancelled releases that
     * camera instead of onPostExecute attaching it.
     */
    private OpenCamera openCamera;
    /**
     * Request code for ImageRecMatchActivity, matched in onActivityResult.
     */
    private static final int MATCH_ACTIVITY_CODE = 2;
    /**
     * 0 means no collection: the multi button is hidden and updateFile receives true.
     */
    private long collectionId;
    private long groupId;
    private long versionId;
    /**
     * Order value for the next entry: the first image gets 10000, the second 10001, and so on for
     * this fragment's lifetime.
     */
    private int arbitraryOrder = 10000;

    /**
     * Dialog ids travel through ConfirmationDialog and come back in affirmativeClicked or
     * negativeClicked to identify the dialog.
     */
    private static final int ID_PERMISSION = 0;
    private static final int ID_POST_DENIAL = 1;
    private static final int ID_LTTT = 3;

    /**
     * Keys must match those read in getDataFromIntent; no vintage or file is stored here, so a
     * fragment built this way reads vintage -1 and clears data instead of adding an entry.
     */
    public static ManagerCaptureImageFragment newInstance(long collectionId, long versionId, long groupId) {
        ManagerCaptureImageFragment fragment = new ManagerCaptureImageFragment();
        Bundle args = new Bundle();
        args.putLong("groupId", groupId);
        args.putLong("collection_id", collectionId);
        args.putLong("version_id", versionId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the singleton's match data before the presenter exists, so images from an earlier
        // session are not carried over.
        ImageRecMatchTools.getInstance().clearData(true);
        captureImagePresenter = new ManagerCaptureImagePresenter(this);

        // The first check may prompt (rationale dialog or system request); its result is ignored
        // because onResume opens the camera.
        doWeHaveProperPermissions(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        createMenu();

        if (captureImagePresenter == null) {
            captureImagePresenter = new ManagerCaptureImagePresenter(this);
        }

        // Check only, without prompting again; the return value is unused.
        doWeHaveProperPermissions(false);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();

        groupId = getArguments().getLong("groupId");
        collectionId = getArguments().getLong("collection_id");
        versionId = getArguments().getLong("version_id");

        // -1 when no vintage was passed.
        int vintage = getArguments().getInt("vintage", -1);

        String file = getArguments().getString("file");
        if (!Tools.isNullOrWhitespace(file)) {
            doneWithEntry(new File(file), vintage);

        } else {
            ImageRecMatchTools.getInstance().clearData(true);
        }
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // Multi-capture is unavailable without a collection.
        if (collectionId == 0) {
            multiButton.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_capture_image, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling makes a still-running open release its camera in onCancelled.
        if (openCamera != null) {
            openCamera.cancel(true);
        }

        if (captureImagePresenter != null) {
            captureImagePresenter.detachView();
        }
    }

    /**
     * Asks the presenter for the latest photo only when permissions are held; the answer arrives
     * in getLastSuccess.
     */
    public void setupLastPictureTaken() {
        if (doWeHaveProperPermissions(false)) {
            captureImagePresenter.getLastPictureTaken();
        }
    }

    /**
     * Returns true below API 23 or when camera, read-storage and write-storage are all granted,
     * otherwise false. Only with initialCheck does it prompt: the explanation dialog if the camera
     * rationale is due, or else a request for all three under code 200, which
     * onRequestPermissionsResult checks.
     */
    private boolean doWeHaveProperPermissions(boolean initialCheck) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)) {

            if(initialCheck){
                // Only the camera permission's rationale decides whether the explanation is shown
                // first.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    showExplanationMessage();
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs on OpenCamera's background thread; returns null when no camera could be opened,
     * including when Camera.open throws.
     */
    public Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Get camera instance fail!", e);
        }

        return c;
    }

    /**
     * Without permission nothing is opened and mCamera stays null; otherwise any earlier opener is
     * cancelled so only the newest task can attach a camera.
     */
    private void setupCamera() {
        if (doWeHaveProperPermissions(false)) {
            if (openCamera != null) {
                openCamera.cancel(true);
            }
            openCamera = new OpenCamera();
            openCamera.execute();
        }
    }

    @OnClick(R.id.camera_take_picture_button)
    public void takePictureClicked() {
        try {
            // Controls fade out first; every failure path below shows them again.
            hideCameraControls();

            mCamera.getParameters();

            // Any pending focus is cancelled before a new one starts; onAutoFocus then takes the
            // picture.
            mCamera.cancelAutoFocus();
            mCamera.autoFocus(this);

        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Failed Pic", e);
            showCameraControls();
        }
    }


    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            // Runs before the new image is processed, so it lands in state that clearIfNotMulti
            // has already trimmed.
            ImageRecMatchTools.getInstance().clearIfNotMulti();

            // Freezes the preview while the presenter works; reset restarts it.
            mCamera.stopPreview();
            //Need data and size of the frame
            captureImagePresenter.getFileLocation(data, labelFrameImageView.getWidth(), labelFrameImageView.getHeight());
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "On picture taken fail!", e);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        try {
            // Fires whether or not focus succeeded; with null shutter and raw callbacks, only the
            // JPEG bytes reach onPictureTaken.
            mCamera.takePicture(null, null, this);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "On auto focus fail!", e);
            showCameraControls();
        }
    }

    @OnClick(R.id.camera_flash_button)
    public void flashChanged(ImageView imageView) {
        try {
            if (mCamera != null) {
                if (imageView.isSelected()) {
                    Camera.Parameters p = mCamera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(p);
                    imageView.setImageResource(R.drawable.ic_flash_colored);
                } else {
                    Camera.Parameters p = mCamera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    mCamera.setParameters(p);
                    imageView.setImageResource(R.drawable.ic_flash_filled);
                }

                imageView.setSelected(!imageView.isSelected());
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Flash change fail!", e);
        }
    }

    @Override
    public void retakePressed() {
        ImageRecMatchTools.getInstance().removeLast();
    }

    @Override
    public void continuePressed(File image, boolean imageEdited, int vintage) {
        if (isAdded()) {
            captureImagePresenter.updateFile(image, imageEdited, collectionId == 0);

            if (ImageRecMatchTools.getInstance().isMultiMode()) {
                multiButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
                showSnackBar(getString(R.string.photo_received));
            }
            doneWithEntry(image, vintage);
        }
    }

    @OnClick(R.id.camera_previous_picture_button)
    public void getPictures() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 501);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 200) {
            // Any missing grant counts as a denial, including a result array whose length is not
            // three, such as an empty one from an interrupted request.
            if (grantResults.length != 3 || grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[1] != PackageManager.PERMISSION_GRANTED || grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                showPermissionDeniedMessage = true;
                Log.e(getClass().getSimpleName(), "Denied.");
            }
        }
    }

    public void showExplanationMessage() {
        // Committed allowing state loss so the dialog can be added even after the host's state has
        // been saved.
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_PERMISSION, getString(R.string.android_camera_explanation),
                getString(R.string.allow));

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(dialog, dialog.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    public void showPermissionDeniedMessage() {
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_POST_DENIAL, getString(R.string.android_camera_allow_fail),
                getString(R.string.settings));

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(dialog, dialog.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void affirmativeClicked(int id, @Nullable Parcelable object) {
        // Allow re-requests all three permissions; the Settings button of the denial dialog opens
        // this app's system settings page.
        if (id == ID_PERMISSION) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        } else if (id == ID_POST_DENIAL) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", WineRing.getAppContext().getPackageName(), null));
            startActivity(intent);
        }
    }

    @Override
    public void negativeClicked(int id) {
        // Declining either permission dialog closes the host activity.
        if (id == ID_PERMISSION || id == ID_POST_DENIAL) {
            getActivity().finish();
        }
    }

    @OnClick(R.id.camera_multi_button)
    public void multiPressed() {
        // Clears the shared data with false before toggling the mode.
        ImageRecMatchTools.getInstance().clearData(false);

        ImageRecMatchTools.getInstance().setMultiMode(!ImageRecMatchTools.getInstance().isMultiMode());

        if (ImageRecMatchTools.getInstance().isMultiMode()) {
            showSnackBar(getString(R.string.switched_multi));

            // The icon shows the mode a tap would switch to: in multi mode it shows the
            // single-camera icon.
            multiButton.setImageResource(R.drawable.ic_camera_single_colored);
        } else {
            showSnackBar(getString(R.string.switched_single));

            multiButton.setImageResource(R.drawable.ic_camera_multi_colored);
        }
    }

    @OnClick(R.id.done_button)
    public void donePressed() {
        captureImagePresenter.finishUp();
    }

    /**
     * Fades out over 300 ms and then sets GONE; the isAdded check covers an animation that ends
     * after the fragment is detached.
     */
    private void hideCameraControls() {
        try {
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (isAdded()) {
                        cameraControls.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            cameraControls.startAnimation(anim);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Hide camera controls fail!", e);
        }
    }

    /**
     * Maps the image to an Ordering that carries a collection vintage tag, the current
     * arbitraryOrder and a dirty flag, and to a new Wine(true). Passing the same File again
     * overwrites both map entries but still advances the counter.
     */
    public void doneWithEntry(File image, int vintage) {
        Tag vintageTag = new Tag("collection", vintage, collectionId);
        Collection.Version.Group.Ordering ordering = new Collection.Version.Group.Ordering();
        ordering.setTag(vintageTag);
        ordering.setOrder(arbitraryOrder);
        ordering.setCollectionVintageTagId(vintageTag.getId());
        ordering.setDirty(true);
        ImageRecMatchTools.getInstance().getOrderingMap().put(image, ordering);

        ImageRecMatchTools.getInstance().getDetailsWineMap().put(image, new Wine(true));

        arbitraryOrder++;
    }

    /**
     * Made visible before the fade-in starts so the animation can be seen.
     */
    private void showCameraControls() {
        try {
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(300);

            cameraControls.setVisibility(View.VISIBLE);
            cameraControls.startAnimation(anim);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Show cam controls fail!", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (openCamera != null) {
            openCamera.cancel(true);
        }
        try {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mPreview.getHolder().removeCallback(mPreview);
                preview.removeView(mPreview);
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "On pause fail!", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setupCamera();
        setupLastPictureTaken();


        if (showPermissionDeniedMessage) {
            showPermissionDeniedMessage = false;
            showPermissionDeniedMessage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery pick: clears as for a shot, resolves the file through the presenter using the
        // frame size, and hides the controls.
        if (requestCode == 501 && resultCode == Activity.RESULT_OK && data != null) {
            Uri imageUri = data.getData();

            if (imageUri != null) {
                ImageRecMatchTools.getInstance().clearIfNotMulti();

                captureImagePresenter.getFileLocation(imageUri, labelFrameImageView.getWidth(), labelFrameImageView.getHeight());

                hideCameraControls();
            }
        } else if (requestCode == MATCH_ACTIVITY_CODE && resultCode == Activity.RESULT_OK) {
            showProgressIndicator();

            captureImagePresenter.submitLater(collectionId, groupId);
        } else if (requestCode == MATCH_ACTIVITY_CODE && resultCode == Activity.RESULT_CANCELED) {
            reset();
        }
    }

    @Override
    public void lttt() {
        if (isAdded()) {

            Intent i = new Intent(getActivity(), ImageRecResultsActivity.class);
            i.putExtra("image", ImageRecMatchTools.getInstance().getImagesMap().get(ImageRecMatchTools.getInstance().getFiles().get(0)));
            startActivity(i);
            reset();
        }
    }

    @Override
    public void ltttFail() {
        if (isAdded()) {
            ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_LTTT, getString(R.string.find_wine_fail),
                    getString(R.string.okay), true);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(dialog, dialog.getClass().getSimpleName());
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void ltttNoMatch() {
        if (isAdded()) {
            ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_LTTT, getString(R.string.find_wine_fail),
                    getString(R.string.okay), true);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(dialog, dialog.getClass().getSimpleName());
            transaction.commitAllowingStateLoss();
        }
    }

    //LET OUR PRESENTER DO THE WORK AND CALLBACK HERE
    @Override
    public void getFileSuccess(File newFile) {
        // A null file means the presenter produced nothing, so the screen simply resets.
        if (newFile == null) {
            reset();
        } else {
            openImageRecWine(newFile);
        }
    }

    public void openImageRecWine(File file) {
        // Controls and preview are restored behind the dialog, which answers through retakePressed
        // or continuePressed.
        reset();
        ImageRecWineDialog imageRecWineDialog = ImageRecWineDialog.newInstance(file, false, true);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(imageRecWineDialog, imageRecWineDialog.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void getLastSuccess(File lastPictureTakenFile) {
        // Shows the thumbnail at 60 dp square and leaves the button as it is when no photo exists.
        if(lastPictureTakenFile!=null){
            Tools.showImage(previousPictureButton, lastPictureTakenFile, Tools.convertDpToPixel(60f), Tools.convertDpToPixel(60f));
        }
    }


    @Override
    public void goToMatch() {
        // The result is handled under MATCH_ACTIVITY_CODE.
        startActivityForResult(new Intent(getActivity(), ImageRecMatchActivity.class), MATCH_ACTIVITY_CODE);
    }

    @Override
    public void finish() {
        if (isAdded()) {
            getActivity().finish();
        }
    }

    public void reset() {
        // Also hides the library preview; the preview restarts only when a camera is open.
        try {
            showCameraControls();
            libraryPreviewImageView.setVisibility(View.GONE);

            if (mCamera != null) {
                mCamera.startPreview();
            }

        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Reset failed!", e);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Rebuilt on every prepare; createMenu clears first, so the items are not added twice.
        createMenu();
    }

    /**
     * The menu lives on the host's toolbar, so the host must be a BaseActivity. The method returns
     * early without an activity or toolbar, and it clears the toolbar before inflating so repeated
     * calls don't duplicate items.
     */
    public void createMenu() {
        if (getActivity() == null) return;
        Toolbar bar = ((BaseActivity) getActivity()).toolbar;
        if (bar == null) return;
        Menu menu = bar.getMenu();
        if (menu != null) {
            menu.clear();
        }
        bar.inflateMenu(R.menu.menu_capture_image);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_keyboard) {
            // Passes the ids under groupId, versionId and collection_id, which are not all the
            // same keys this fragment reads from its own arguments.
            Intent intent = new Intent(getActivity(), ManagerWineSearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("groupId", groupId);
            intent.putExtra("versionId", versionId);
            intent.putExtra("collection_id", collectionId);

            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void submitSuccess() {
        if (isAdded()) {
            // Opens the collection details with the stored channel id (0 if none) and a snackbar
            // text chosen by multi mode, then closes this activity.
            Intent intent = new Intent(getActivity(), ManagerCollectionDetailsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("collection_id", collectionId);
            long channelId = Tools.getSharedPreferences().getLong("selectedChannelId", 0);
            intent.putExtra("channel_id", channelId);

            intent.putExtra ("successSnack", getString(ImageRecMatchTools.getInstance().isMultiMode() ? R.string.batch_submit_success : R.string.wine_added));

            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Opens the camera on a background thread; the result is attached on the main thread or
     * released if the task was cancelled.
     */
    public class OpenCamera extends AsyncTask<Void, Void, Void> {

        /**
         * Camera opened by doInBackground; it passes to mCamera in onPostExecute or is released in
         * onCancelled.
         */
        private Camera opened;

        @Override
        protected Void doInBackground(Void... voids) {
            // Create an instance of Camera
            opened = getCameraInstance();

            return null;
        }

        @Override
        protected void onCancelled() {
            // After a cancel, a camera that was still opened is released here rather than left
            // held.
            if (opened != null) {
                opened.release();
                opened = null;
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Any earlier preview view is removed before a new one is built around the camera that
            // was just opened.
            mCamera = opened;
            if (mPreview != null) {
                preview.removeView(mPreview);
            }
            // Create our Preview view and add it to the preview frame.
            mPreview = new CameraPreview(getContext(), mCamera);

            preview.addView(mPreview);
        }
    }
}
