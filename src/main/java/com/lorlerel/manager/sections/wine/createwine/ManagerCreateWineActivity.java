/*
 * Collects a new wine entry (title, brand, geography, grape, wine type, vintage year and front and
 * back label photos), then builds a linked Wine, Vintage, Tag and Ordering set and hands it to a
 * presenter for later upload. Typing in the brand, geography or grape field restarts a one-second
 * timer whose finish asks the presenter to search, and results come back through the matching
 * Complete callbacks. Photo handling runs from a permission check, through a chooser dialog and a
 * camera or gallery intent, to onActivityResult. Those callbacks only set boolean flags, and
 * onResume reads them to open the next dialog. A successful create opens the collection details
 * screen and closes this one.
 */
package com.lorlerel.manager.sections.wine.createwine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.Vintage;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.models.WineType;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsActivity;
import com.lorlerel.manager.tools.ImageException;
import com.lorlerel.manager.tools.ImageTools;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.WRInputViewAuto;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.ImageDialog;
import com.lorlerel.manager.views.multiusedialogs.ImageEditDialog;
import com.lorlerel.manager.views.multiusedialogs.MultipleChoiceDialog;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Serves as its own listener for the dialogs it shows, so every callback checks the request code
 * it passed to the dialog to learn which action produced it.
 */
public class ManagerCreateWineActivity extends BaseActivity implements MultipleChoiceDialog.MultipleChoiceInterface, ConfirmationDialog.ConfirmInterface, SelectItemDialog.SelectItemDialogListener, ManagerCreateWineMvpView, ImageEditDialog.EditImageInterface {

    /**
     * ID_FRONT_LABEL and ID_BACK_LABEL each serve as the permission request code, the chooser
     * dialog code and the camera result code. The gallery codes are separate so onActivityResult
     * can tell a picked image from a captured one.
     */
    private final static int ID_FRONT_LABEL = 0, ID_UNSAVED = 1, ID_PERMISSION = 3, ID_POST_DENIAL = 4, ID_BACK_LABEL = 5, ID_FRONT_LABEL_GALLERY = 6, ID_BACK_LABEL_GALLERY = 7;

    /**
     * Read from the intent, defaulting to 0, and written into the Tag and Ordering when the wine
     * is uploaded.
     */
    private long collectionId, groupId;
    /**
     * -1 means no vintage arrived with the intent. Choosing the non-vintage entry in the dialog
     * stores 0.
     */
    private int year = -1;
    private ManagerCreateWinePresenter createWinePresenter;
    /**
     * Each flag is set in a result callback and read once in onResume, which resets it before
     * acting so the matching dialog opens only once.
     */
    private boolean showPermissionDeniedMessage, openPhotoDialogFront, openPhotoDialogBack, openEditDialogFront, openEditDialogBack;
    /**
     * frontFile and backFile are the label images passed into the Wine. pendingPhotoFile holds the
     * camera's target file until a RESULT_OK promotes it to one of them.
     */
    private File frontFile, backFile, pendingPhotoFile;
    /**
     * Used as the request code for runtime permissions, so onRequestPermissionsResult knows which
     * label's chooser to reopen once access is granted.
     */
    private int permissionLabel = ID_FRONT_LABEL;
    private String name;

    /**
     * One timer is shared by all three autocomplete fields, so a keystroke in any of them cancels
     * a search still pending for another.
     */
    private CountDownTimer countDownTimer;

    @BindView(R.id.title_input_view)
    public WRInputView titleInputView;
    @BindView(R.id.brand_input_view)
    public WRInputViewAuto brandInputView;
    @BindView(R.id.geography_input_view)
    public WRInputViewAuto geographyInputView;
    @BindView(R.id.grape_input_view)
    public WRInputViewAuto grapeInputView;
    @BindView(R.id.wine_type_input_button)
    public WRButtonView wineTypeButton;
    @BindView(R.id.createwine_change_vintage_button)
    public WRButton changeVintageButton;
    @BindView(R.id.front_image_button)
    public SimpleDraweeView frontImageButton;
    @BindView(R.id.back_image_button)
    public SimpleDraweeView backImageButton;
    @BindView(R.id.submit_button_cw)
    public WRButton submitButton;
    @BindView(R.id.cancel_button_cw)
    public WRButton cancelButton;
    @BindView(R.id.sv)
    public ScrollView sv;

    @OnClick(R.id.createwine_change_vintage_button)
    public void changeVintage() {
        showSelectVintageDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter gets this activity as its view and is detached again in onDestroy.
        createWinePresenter = new ManagerCreateWinePresenter(this);

        // Posting defers the scroll until the view has been laid out, so fullScroll sees the final
        // content height.
        sv.post(new Runnable() {
            @Override
            public void run() {
                sv.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Order of handling: photo choosers first, then the denial notice, then the edit dialogs
        // that follow a newly added image.
        if (openPhotoDialogFront) {
            openPhotoDialogFront = false;
            openPhotoDialog(ID_FRONT_LABEL);
        }
        if (openPhotoDialogBack) {
            openPhotoDialogBack = false;
            openPhotoDialog(ID_BACK_LABEL);
        }
        if (showPermissionDeniedMessage) {
            showPermissionDeniedMessage = false;
            showPermissionDeniedMessage();
        }
        if (openEditDialogFront) {
            openEditDialogFront = false;
            editImage(ID_FRONT_LABEL, true);
        }
        if (openEditDialogBack) {
            openEditDialogBack = false;
            editImage(ID_BACK_LABEL, true);
        }
    }

    /**
     * The list starts with the upper-cased non-vintage label and is followed by the last 100
     * years, newest first. For a current year Y it holds Y, Y-1 … Y-99, which is 101 entries in
     * all. The button's current text is passed in along with the list.
     */
    public void showSelectVintageDialog() {
        ArrayList<String> years = new ArrayList<>();
        years.add(getContext().getString(R.string.nonvintage).toUpperCase());
        int currentYear = new GregorianCalendar().get(Calendar.YEAR);
        // The bound is exclusive, so Y-100 is not included.
        for (int i = currentYear; i > currentYear - 100; i--) {
            years.add(String.valueOf(i));
        }
        SelectItemDialog dialog = SelectItemDialog.newInstance(changeVintageButton.getText().toString(), years, this);
        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();

        name = getIntent().getStringExtra("name");
        Tools.showImage(frontImageButton, getIntent().getParcelableExtra("image"), Tools.convertDpToPixel(94f), Tools.convertDpToPixel(125f));
        Tools.showImage(backImageButton, null, Tools.convertDpToPixel(94f), Tools.convertDpToPixel(125f));

        // Missing extras fall back to 0 for both ids and to -1 for the vintage.
        groupId = getIntent().getLongExtra("groupId", 0);
        collectionId = getIntent().getLongExtra("collection_id", 0);
        year = getIntent().getIntExtra("vintage", -1);
    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_create_wine);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // Hides the keyboard on any touch. Returning false leaves the touch unconsumed so the
        // ScrollView still scrolls.
        findViewById(android.R.id.content).getRootView().findViewById(R.id.sv).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Tools.hideKeyboard(ManagerCreateWineActivity.this);
                return false;
            }
        });

        title.setText(getString(R.string.submit_wine));

        // Prefills the title from the intent's name, if one was given, and puts focus on the
        // title's edit text.
        if (name != null) titleInputView.setText(name);
        titleInputView.editText().requestFocus();
        titleInputView.requestFocus();
        titleInputView.editText().performClick();

        // The vintage button changes only when a year came with the intent. Otherwise it keeps its
        // layout text until the dialog is used.
        if (year != -1) {
            changeVintageButton.switchToBlueOutline();
            changeVintageButton.setText(Tools.getVintageStringFromInt(year));
        }

        setupOnClickListeners();
    }

    protected void setupOnClickListeners() {
        brandInputView.setListener(new WRInputViewAuto.WRInputViewAutoListener() {
            @Override
            public void afterTextChanged(String string) {
                // Drops any search still waiting so only the latest text is searched.
                if (countDownTimer != null) countDownTimer.cancel();

                // Empty text clears the suggestions without searching. Non-empty text starts a
                // search only while this field has focus.
                if (brandInputView.getText().length() == 0) brandInputView.clearDataSet();
                else if (brandInputView.hasFocus()) {
                    // 1000 ms total with ignored 500 ms ticks. The text is read again in onFinish,
                    // so the search uses whatever was typed last rather than the text at this
                    // keystroke.
                    countDownTimer = new CountDownTimer(1000, 500) {
                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            createWinePresenter.searchBrands(brandInputView.getText().toString());
                        }
                    }.start();
                }
            }

            @Override
            public void itemSelected(String string) {

            }
        });

        geographyInputView.setListener(new WRInputViewAuto.WRInputViewAutoListener() {
            @Override
            public void afterTextChanged(String string) {
                // Same debounce as the brand field, feeding searchGeographies.
                if (countDownTimer != null) countDownTimer.cancel();

                if (geographyInputView.getText().length() == 0) geographyInputView.clearDataSet();
                else if (geographyInputView.hasFocus()) {
                    countDownTimer = new CountDownTimer(1000, 500) {
                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            createWinePresenter.searchGeographies(geographyInputView.getText().toString());
                        }
                    }.start();
                }
            }

            @Override
            public void itemSelected(String string) {

            }
        });

        grapeInputView.setListener(new WRInputViewAuto.WRInputViewAutoListener() {
            @Override
            public void afterTextChanged(String string) {
                // Same debounce again, feeding searchGrapes.
                if (countDownTimer != null) countDownTimer.cancel();

                if (grapeInputView.getText().length() == 0) grapeInputView.clearDataSet();
                else if (grapeInputView.hasFocus()) {
                    countDownTimer = new CountDownTimer(1000, 500) {
                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            createWinePresenter.searchGrapes(grapeInputView.getText().toString());
                        }
                    }.start();
                }
            }

            @Override
            public void itemSelected(String string) {

            }
        });

        wineTypeButton.setListener(new WRButtonView.WRButtonViewListener() {
            @Override
            public void buttonWasSelected() {
                // Five fixed wine types in this order. The chosen display name becomes the button
                // text, which uploadWine passes to Wine unchanged.
                ArrayList<String> list = new ArrayList<>();
                list.add(WineType.RED.getDisplayName());
                list.add(WineType.WHITE.getDisplayName());
                list.add(WineType.ROSE.getDisplayName());
                list.add(WineType.SPARKLING.getDisplayName());
                list.add(WineType.FORTIFIED.getDisplayName());

                // Given its own listener rather than the activity, so picking a type does not
                // reach the activity's itemSelected and leaves the vintage alone.
                SelectItemDialog dialog = SelectItemDialog.newInstance(wineTypeButton.getText(), list, new SelectItemDialog.SelectItemDialogListener() {
                    @Override
                    public void itemSelected(Parcelable item, String title) {
                        wineTypeButton.setText(title);
                    }
                });
                dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
            }

            @Override
            public void buttonWasCleared() {

            }
        });

        // One listener serves four views and branches on the clicked view's id.
        View.OnClickListener onClickListener = (v) -> {
            switch (v.getId()) {

                case R.id.front_image_button:
                    openPhotoDialog(ID_FRONT_LABEL);
                    break;

                case R.id.back_image_button:
                    openPhotoDialog(ID_BACK_LABEL);
                    break;

                // Hides the keyboard before validation, so an error snackbar is not covered by it.
                case R.id.submit_button_cw:
                    Tools.hideKeyboard(ManagerCreateWineActivity.this);
                    uploadWine();
                    break;

                case R.id.cancel_button_cw:
                    finish();
                    break;

                default:
                    break;
            }
        };

        frontImageButton.setOnClickListener(onClickListener);
        backImageButton.setOnClickListener(onClickListener);
        submitButton.setOnClickListener(onClickListener);
        cancelButton.setOnClickListener(onClickListener);
    }

    /**
     * Stores the label before checking permissions, because a permission request sent from here
     * uses permissionLabel as its code. If permissions are missing, no dialog opens now; it
     * reopens from onResume after a grant.
     */
    protected void openPhotoDialog(int requestCode) {
        permissionLabel = requestCode;
        if (doWeHaveProperPermissions(true)) {
            ArrayList<String> list = new ArrayList<>();
            list.add(getString(R.string.take_picture));
            list.add(getString(R.string.open_gallery));
            // && binds tighter than ||, so this reads as a front request with a front file, or a
            // back request with a back file. Options 2 and 3 appear only in that case, matching
            // the indices optionClicked handles.
            if (requestCode == ID_FRONT_LABEL && frontFile != null || requestCode == ID_BACK_LABEL && backFile != null) {
                list.add(getString(R.string.show_full_size));
                list.add(getString(R.string.edit_photo));
            }
            // The dialog carries the label code back to optionClicked, and its title names the
            // front or back label.
            MultipleChoiceDialog dialog = MultipleChoiceDialog.newInstance(requestCode, getString(requestCode == ID_FRONT_LABEL ? R.string.front_label : R.string.back_label), list);
            dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // All three requested permissions must come back granted. A grant sets the label's flag
        // and a denial sets the notice flag; onResume acts on both. Any other code is ignored.
        switch (requestCode) {
            case ID_FRONT_LABEL: {
                if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED & grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    openPhotoDialogFront = true;
                } else {
                    showPermissionDeniedMessage = true;
                    Log.e(getClass().getSimpleName(), "Denied.");
                }
                break;
            }
            case ID_BACK_LABEL: {
                if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED & grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    openPhotoDialogBack = true;
                } else {
                    showPermissionDeniedMessage = true;
                    Log.e(getClass().getSimpleName(), "Denied.");
                }
            }
        }
    }

    /**
     * Its affirmative button arrives in affirmativeClicked as ID_POST_DENIAL and opens the app's
     * system settings page.
     */
    public void showPermissionDeniedMessage() {
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_POST_DENIAL, getString(R.string.android_camera_allow_fail), getString(R.string.settings));
        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    private void dispatchTakePictureIntent(int requestCode) {

        File photoFile = null;
        try {
            // The temp file is held aside before the camera starts and becomes the label file
            // only when the result comes back OK. An IOException here means the camera is not launched.
            if (requestCode == ID_FRONT_LABEL) {
                photoFile = ImageTools.getTempMediaFile(true);
                pendingPhotoFile = photoFile;
            } else if (requestCode == ID_BACK_LABEL) {
                photoFile = ImageTools.getTempMediaFile(true);
                pendingPhotoFile = photoFile;
            }

            // Continue only if the File was successfully created
            Uri photoURI = FileProvider.getUriForFile(this, WineRing.getAppContext().getPackageName() + ".provider", photoFile);
            // With EXTRA_OUTPUT the camera writes the full image into the provider URI's file, so
            // onActivityResult uses pendingPhotoFile and not the returned data.
            Intent callCameraApplicationIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            callCameraApplicationIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // The request code is the label id, which onActivityResult matches to choose the front
            // or back file.
            startActivityForResult(callCameraApplicationIntent, requestCode);
        } catch (IOException ex) {
            // Error occurred while creating the File
        }
    }

    /**
     * Opens a picker for any image type. The chosen item's URI comes back in the result's data.
     */
    private void dispatchGetPhotoIntent(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Below Android M, permissions are granted at install, so this returns true. From M on, all
     * three must already be granted. Otherwise it may ask (a rationale dialog whose affirmative
     * re-requests, or a direct request) and returns false, so the caller waits for the result.
     */
    private boolean doWeHaveProperPermissions(boolean shouldAsk) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (shouldAsk) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_PERMISSION, getString(R.string.android_camera_explanation), getString(R.string.allow));
                        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
                    } else {
                        // Requested with permissionLabel as the code, matched by
                        // onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissionLabel);
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the title first, then the vintage, and stops at the first failure with a snackbar.
     * Only then does it build wine → vintage → tag → ordering, with back links set at each step.
     */
    private void uploadWine() {
        if (Tools.isNullOrWhitespace(titleInputView.getText())) {
            showSnackBar(WineRing.getAppContext().getString(R.string.name_error), true);
            titleInputView.addErrorBox();
            return;
        }

        // A -1 from parsing the button text counts as no vintage chosen. This happens when neither
        // the intent nor the dialog set one.
        if (Tools.getVintageIntFromString(changeVintageButton.getText().toString()) == -1) {
            showSnackBar(WineRing.getAppContext().getString(R.string.vintage_required), true);
            return;
        }

        Wine wine = new Wine(titleInputView.getText(), brandInputView.getText(), geographyInputView.getText(), grapeInputView.getText(), wineTypeButton.getText(), frontFile, backFile);
        // Ids are read from objects just built, so each link takes whatever id that object's
        // constructor assigned. The vintage number is parsed from the button text once for the
        // Vintage and again for the Tag.
        Vintage vintage = new Vintage(wine.getId(), Tools.getVintageIntFromString(changeVintageButton.getText().toString()));
        vintage.setWine(wine);
        wine.addVintage(vintage);
        Tag tag = new Tag("collection", Tools.getVintageIntFromString(changeVintageButton.getText().toString()), collectionId);
        tag.setVintageId(vintage.getId());
        tag.setWineId(wine.getId());
        tag.setVintage(vintage);
        vintage.addTag(tag);
        // The Ordering ties the tag to the group from the intent, with 10000 passed as given.
        Collection.Version.Group.Ordering ordering = new Collection.Version.Group.Ordering(tag, groupId, 10000);
        ordering.setTag(tag);
        tag.setOrdering(ordering);
        // The result comes back through createSuccess.
        createWinePresenter.uploadLater(collectionId, wine, ordering);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result takes the temp file chosen before launch and sets the edit flag. A
        // gallery result is first resolved to a file path, and if that throws ImageException no
        // edit dialog follows.
        try {
            // A gallery result needs data, because the picked URI lives there. The path resolved
            // from it replaces any earlier file for that label.
            if (requestCode == ID_FRONT_LABEL_GALLERY && resultCode == RESULT_OK && data != null) {
                frontFile = new File(ImageTools.getRealPathFromURI(data.getData()));
                openEditDialogFront = true;
            } else if (requestCode == ID_BACK_LABEL_GALLERY && resultCode == RESULT_OK && data != null) {
                backFile = new File(ImageTools.getRealPathFromURI(data.getData()));
                openEditDialogBack = true;
            } else if (requestCode == ID_FRONT_LABEL) {
                if (resultCode == RESULT_OK) {
                    frontFile = pendingPhotoFile;
                    openEditDialogFront = true;
                }
            } else if (requestCode == ID_BACK_LABEL) {
                if (resultCode == RESULT_OK) {
                    backFile = pendingPhotoFile;
                    openEditDialogBack = true;
                }
            }
        } catch (ImageException ex) {

        }
    }

    /**
     * Opens nothing if that label has no file. addingImage is true when called from onResume after
     * a new image and false when called from the chooser's edit option.
     */
    public void editImage(int requestCode, boolean addingImage) {
        if (requestCode == ID_FRONT_LABEL) {
            if (frontFile != null) {
                ImageEditDialog dialog = ImageEditDialog.newInstance(addingImage, frontFile.getAbsolutePath());
                dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
            }
        } else if (requestCode == ID_BACK_LABEL) {
            if (backFile != null) {
                ImageEditDialog dialog = ImageEditDialog.newInstance(addingImage, backFile.getAbsolutePath());
                dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
            }
        }
    }

    /**
     * Matches the path case-insensitively against the front file first, then the back file, and
     * clears that label's preview and file. If both files share a path, only the front one is
     * cleared.
     */
    @Override
    public void imageEditCancelled(String fullImagePath) {
        if (frontFile != null && fullImagePath.equalsIgnoreCase(frontFile.getAbsolutePath())) {
            Tools.showImage(frontImageButton, null, Tools.convertDpToPixel(94f), Tools.convertDpToPixel(125f));
            frontFile = null;
        } else if (backFile != null && fullImagePath.equalsIgnoreCase(backFile.getAbsolutePath())) {
            Tools.showImage(backImageButton, null, Tools.convertDpToPixel(94f), Tools.convertDpToPixel(125f));
            backFile = null;
        }
    }

    /**
     * Evicts the path from Fresco's memory cache so the edited image, saved under the same path,
     * is decoded again rather than shown from the cached copy.
     */
    @Override
    public void imageEdited(String fullImagePath, boolean newImage) {
        if (frontFile != null && fullImagePath.equalsIgnoreCase(frontFile.getAbsolutePath())) {
            Fresco.getImagePipeline().evictFromMemoryCache(Uri.fromFile(new File(fullImagePath)));
            Tools.showImage(frontImageButton, fullImagePath, Tools.convertDpToPixel(94f), Tools.convertDpToPixel(125f));
        } else if (backFile != null && fullImagePath.equalsIgnoreCase(backFile.getAbsolutePath())) {
            Fresco.getImagePipeline().evictFromMemoryCache(Uri.fromFile(new File(fullImagePath)));
            Tools.showImage(backImageButton, fullImagePath, Tools.convertDpToPixel(94f), Tools.convertDpToPixel(125f));
        }
    }

    /**
     * Detaches the view so presenter callbacks stop targeting this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (createWinePresenter != null) {
            createWinePresenter.detachView();
        }
    }

    /**
     * Receives the vintage dialog's choice, since the wine type dialog uses its own listener. The
     * comparison ignores case because the list entry was upper-cased. Example: picking "1998" sets
     * year to 1998, and the non-vintage entry sets 0.
     */
    @Override
    public void itemSelected(Parcelable item, String title) {
        changeVintageButton.switchToBlueOutline();
        changeVintageButton.setText(title);

        year = Integer.parseInt(title.equalsIgnoreCase(getString(R.string.nonvintage)) ? "0" : title);
    }

    /**
     * The index follows the list order in openPhotoDialog: 0 camera, 1 gallery (with its own
     * result code), 2 full-size view, 3 edit. Indices 2 and 3 only exist when that label has a
     * file.
     */
    @Override
    public void optionClicked(int requestCode, Parcelable item, int index, String title) {
        if (requestCode == ID_FRONT_LABEL) {
            if (index == 0) {
                dispatchTakePictureIntent(ID_FRONT_LABEL);
            } else if (index == 1) {
                dispatchGetPhotoIntent(ID_FRONT_LABEL_GALLERY);
            } else if (index == 2) {
                ImageDialog dialog = ImageDialog.newInstance(frontFile);
                dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
            } else if (index == 3) {
                editImage(requestCode, false);
            }
        } else if (requestCode == ID_BACK_LABEL) {
            if (index == 0) {
                dispatchTakePictureIntent(ID_BACK_LABEL);
            } else if (index == 1) {
                dispatchGetPhotoIntent(ID_BACK_LABEL_GALLERY);
            } else if (index == 2) {
                ImageDialog dialog = ImageDialog.newInstance(backFile);
                dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
            } else if (index == 3) {
                editImage(requestCode, false);
            }
        }
    }

    /**
     * Handles three confirmations: the permission rationale (request again), the post-denial
     * notice (open settings) and the unsaved-changes prompt (close this screen).
     */
    @Override
    public void affirmativeClicked(int requestCode, Parcelable item) {
        Tools.hideKeyboard(this);
        if (requestCode == ID_PERMISSION) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissionLabel);
        } else if (requestCode == ID_POST_DENIAL) {
            // Points the system app details screen at this package.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", this.getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } else if (requestCode == ID_UNSAVED) {
            Tools.hideKeyboard(this);
            finish();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing details activity to the front, clearing those
     * above it. The intent passes the collection id, the stored selected channel (default 0) and
     * the success message, then this screen finishes.
     */
    @Override
    public void createSuccess() {
        Tools.hideKeyboard(this);
        Intent intent = new Intent(this, ManagerCollectionDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("collection_id", collectionId);
        intent.putExtra("channel_id", Tools.getSharedPreferences().getLong("selectedChannelId", 0));
        intent.putExtra("successSnack", getString(R.string.wine_submitted));
        startActivity(intent);
        finish();
    }

    @Override
    public void negativeClicked(int requestCode) {
        Tools.hideKeyboard(this);
    }

    @Override
    public void hideKeyboard() {
        Tools.hideKeyboard(this);
    }

    /**
     * Results are applied only while the field still has focus, so a late response for a field the
     * user has left is dropped. The view scrolls to the bottom before the items are shown.
     */
    @Override
    public void searchBrandsComplete(ArrayList<BaseRecyclerViewItem> list) {
        if (brandInputView.hasFocus()) {
            brandInputView.setItems(list);
            sv.fullScroll(ScrollView.FOCUS_DOWN);
            brandInputView.showItems();
        }
    }

    @Override
    public void searchGeographiesComplete(ArrayList<BaseRecyclerViewItem> list) {
        // Same focus check as the brand results.
        if (geographyInputView.hasFocus()) {
            geographyInputView.setItems(list);
            sv.fullScroll(ScrollView.FOCUS_DOWN);
            geographyInputView.showItems();
        }
    }

    @Override
    public void searchGrapesComplete(ArrayList<BaseRecyclerViewItem> list) {
        // Same focus check as the brand results.
        if (grapeInputView.hasFocus()) {
            grapeInputView.setItems(list);
            sv.fullScroll(ScrollView.FOCUS_DOWN);
            grapeInputView.showItems();
        }
    }

    /**
     * Up navigation asks for confirmation instead of leaving at once. ID_UNSAVED's affirmative
     * finishes, and returning true consumes the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home: {
                ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_UNSAVED, getString(R.string.unsaved_changes), getString(R.string.okay));
                dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
