/*
 * Lets the user choose a new avatar from the camera or gallery, preview and edit it, and save it
 * through ChangeAvatarPresenter. Tapping the avatar first checks camera and storage permissions,
 * then shows an option list whose positions optionClicked relies on. The permission, camera and
 * gallery callbacks never show dialogs themselves: they set the openPhotoDialog,
 * showPermissionDeniedMessage and openEditDialog flags, and onResume acts on them. imageFile holds
 * the locally chosen image, and save passes it to the presenter, or null to keep the current
 * online avatar.
 */
package com.lorlerel.manager.sections.settings.changeavatar;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.tools.ImageException;
import com.lorlerel.manager.tools.ImageTools;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.ImageDialog;
import com.lorlerel.manager.views.multiusedialogs.ImageEditDialog;
import com.lorlerel.manager.views.multiusedialogs.MultipleChoiceDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ChangeAvatarActivity extends BaseActivity implements MultipleChoiceDialog.MultipleChoiceInterface, ChangeAvatarMvpView, ConfirmationDialog.ConfirmInterface, ImageEditDialog.EditImageInterface {

    @BindView(R.id.avatar) public SimpleDraweeView avatar;

    /**
     * Request ids passed to the dialogs, so the shared optionClicked and affirmativeClicked
     * callbacks can tell which dialog answered.
     */
    private static final int ID_AVATAR = 0;
    private static final int ID_PERMISSION = 1;
    private static final int ID_POST_DENIAL = 2;

    private ChangeAvatarPresenter changeAvatarPresenter;
    /**
     * Local image to upload on save; null means no new image is pending, either because none was
     * picked or because editing was cancelled.
     */
    private File imageFile;
    /**
     * Temp file handed to the camera app; it becomes imageFile only when the capture returns
     * RESULT_OK.
     */
    private File cameraFile;
    /**
     * Set by result callbacks and consumed once in onResume, which can run after those callbacks.
     */
    private boolean openPhotoDialog;
    private boolean openEditDialog;
    private boolean showPermissionDeniedMessage;

    @OnClick(R.id.save_button)
    public void save() {
        changeAvatarPresenter.updateUser(imageFile);
    }

    @OnClick(R.id.avatar)
    public void openPhotoDialog() {
        if (!doWeHaveProperPermissions(true)) return;

        // Option positions are fixed at 0 take picture, 1 gallery, 2 full size and 3 edit,
        // matching optionIndex in optionClicked. For example, a user with an online avatar and no
        // local file gets three options, and with a local file gets all four.
        ArrayList<String> options = new ArrayList<>();
        options.add(getString(R.string.take_picture));
        options.add(getString(R.string.open_gallery));
        if (imageFile != null || !Tools.isNullOrWhitespace(Tools.getUser().getAvatar())) {
            options.add(getString(R.string.show_full_size));
            if (imageFile != null) {
                options.add(getString(R.string.edit_photo));
            }
        }
        MultipleChoiceDialog mcd = MultipleChoiceDialog.newInstance(ID_AVATAR, getString(R.string.profile_avatar), options);
        mcd.show(getSupportFragmentManager(), mcd.getClass().getSimpleName());
    }

    /**
     * Returns true only if all three permissions are granted; below API 23 they are granted at
     * install, so it returns true. With requesting false it only checks and never prompts.
     */
    private boolean doWeHaveProperPermissions(boolean requesting) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                if (requesting) {
                    // The rationale decision looks only at CAMERA, but the request always asks for
                    // all three permissions.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        ConfirmationDialog cd = ConfirmationDialog.newInstance(ID_PERMISSION, getString(R.string.android_camera_explanation), getString(R.string.allow));
                        cd.show(getSupportFragmentManager(), cd.getClass().getSimpleName());
                    } else {
                        // Request code 200 is the one onRequestPermissionsResult checks.
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
                    }
                }

                return false;
            } else return true;
        }

        return true;
    }

    private void dispatchTakePictureIntent() {
        try {
            // cameraFile is set before launch because the camera result carries no data. The camera
            // writes to EXTRA_OUTPUT instead. On IOException nothing is launched.
            cameraFile = ImageTools.getTempMediaFile(true);
            Uri photoURI = FileProvider.getUriForFile(
                    ChangeAvatarActivity.this,
                    WineRing.getAppContext().getPackageName() + ".provider",
                    cameraFile);

            // Request code 500 marks a camera result in onActivityResult.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            this.startActivityForResult(intent, 500);
        } catch (IOException ignored) {
        }
    }

    private void dispatchGetPhotoIntent() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        // Request code 501 marks a gallery result in onActivityResult.
        startActivityForResult(pickPhoto, 501);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        changeAvatarPresenter = new ChangeAvatarPresenter(this);
    }

    @Override
    public void setContentView() {
        super.setContentView();

        setContentView(R.layout.activity_change_avatar);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        title.setText(getString(R.string.change_avatar));

        Tools.showAvatarImage(avatar, Tools.getUser().getAvatar(), getString(R.string.tap_to_change), Tools.convertDpToPixel(200), Tools.convertDpToPixel(200));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (changeAvatarPresenter != null) {
            changeAvatarPresenter.detachView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 501 && resultCode == RESULT_OK && data != null) {
            try {
                // The gallery returns a content Uri, which is resolved to a file path. On
                // ImageException, imageFile keeps its previous value and no edit dialog opens.
                imageFile = new File(ImageTools.getRealPathFromURI(data.getData()));
                openEditDialog = true;
            } catch (ImageException ignored) {
            }
        } else if (requestCode == 500 && resultCode == RESULT_OK) {
            // Camera results ignore data, because the image was already written to cameraFile. A
            // cancelled capture or pick leaves imageFile unchanged.
            imageFile = cameraFile;
            openEditDialog = true;
        }
    }

    /**
     * newPhoto is true right after a capture or pick (from onResume) and false when chosen from
     * the option list. Does nothing while imageFile is null.
     */
    public void editImage(boolean newPhoto) {
        if (imageFile != null) {
            ImageEditDialog ied = ImageEditDialog.newInstance(newPhoto, imageFile.getAbsolutePath());
            ied.show(getSupportFragmentManager(), ied.getClass().getSimpleName());
        }
    }

    @Override
    public void imageEdited(String path, boolean newPhoto) {
        // Since we are reusing the same file name, both on storage and in memory, we need to delete the image from the memory cache.
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.evictFromMemoryCache(Uri.fromFile(new File(path)));

        // Shows the edited file from the path the dialog returns; imageFile itself is not
        // reassigned here.
        Tools.showImage(avatar, path, Tools.convertDpToPixel(200), Tools.convertDpToPixel(200));
    }

    @Override
    public void imageEditCancelled(String path) {
        // Reverts the preview to the saved online avatar and drops the pending file, so a later
        // save uploads nothing. This applies even when re-editing an image picked earlier.
        Tools.showImage(avatar, Tools.getUser().getAvatar(), Tools.convertDpToPixel(200), Tools.convertDpToPixel(200));
        imageFile = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 200) {
            // Results follow the request order CAMERA, WRITE, READ. Anything other than three
            // results, such as an empty array from an interrupted request, counts as a denial. For
            // example, {GRANTED, GRANTED, DENIED} reaches the denial branch.
            if (grantResults.length == 3) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED & grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        // It worked

                        openPhotoDialog = true;
                        return;
                    }
                }
            }

            // Auch! They denied it.
            showPermissionDeniedMessage = true;
            Log.e(getClass().getSimpleName(), "Denied.");
        }
    }

    public void showPermissionDeniedMessage() {
        // Its affirmative button comes back as ID_POST_DENIAL in affirmativeClicked, which opens
        // the system settings.
        ConfirmationDialog cd = ConfirmationDialog.newInstance(ID_POST_DENIAL, getString(R.string.android_camera_allow_fail), getString(R.string.settings));
        cd.show(getSupportFragmentManager(), cd.getClass().getSimpleName());
    }

    @Override
    public void optionClicked(int requestId, Parcelable item, int optionIndex, String optionName) {
        if (requestId == ID_AVATAR) {
            if (optionIndex == 0) {
                // Take photo with camera
                dispatchTakePictureIntent();
            } else if (optionIndex == 1) {
                // Get photo from album
                dispatchGetPhotoIntent();
            } else if (optionIndex == 2) {
                ImageDialog imageDialog;

                // A local pending image takes priority over the online avatar. Option 2 exists
                // only when at least one of them is set.
                if (imageFile != null) {
                    // Opening cached image
                    imageDialog = ImageDialog.newInstance(imageFile);
                } else {
                    // Opening online image
                    imageDialog = ImageDialog.newInstance(Tools.getUser().getAvatar());
                }

                imageDialog.show(getSupportFragmentManager(), imageDialog.getClass().getSimpleName());
            } else if (optionIndex == 3) {
                editImage(false);
            }
        }
    }

    @Override
    public void negativeClicked(int requestId) {

    }

    @Override
    public void affirmativeClicked(int requestId, Parcelable item) {
        if (requestId == ID_PERMISSION) {
            // We are clicking from a ConfirmationDialog when the camera permissions are missing.
            // It asks the user to grant them, this code does it. If everything goes fine, once
            // the callback onRequestPermissionsResult is launched, we detect it in the
            // onResume() and it launches the openPhotoDialog() method.

            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        } else if (requestId == ID_POST_DENIAL) {
            // We are clicking from a ConfirmationDialog which tells users that, due to their previous denial on permission,
            // they have to access system settings.

            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package" Uri with this app's package name opens this app's own details page in
            // the settings.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each flag is cleared before its action runs, so a later resume does not repeat it.
        // openPhotoDialog checks permissions again before showing the list.
        if (openPhotoDialog) {
            openPhotoDialog = false;
            openPhotoDialog();
        }

        if (showPermissionDeniedMessage) {
            showPermissionDeniedMessage = false;
            showPermissionDeniedMessage();
        }

        // Runs last, so after a capture the edit dialog follows any permission dialog shown in the
        // same resume.
        if (openEditDialog) {
            openEditDialog = false;
            editImage(true);
        }
    }
}
