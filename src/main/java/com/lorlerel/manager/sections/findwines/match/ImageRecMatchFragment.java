/*
 * Runs one page of a pager that reviews image-recognition results. For one captured label image,
 * it shows the candidate wines that were recognised and lets the user pick one, search by text or
 * brand, or type in wine details with an optional back-label photo. Every choice is written into
 * the shared ImageRecMatchTools singleton, keyed by the image File. resultsMap supplies the
 * candidates, matchesMap holds the chosen Wine (or null), and detailsWineMap holds the
 * hand-entered Wine. canWeMoveForward reads those maps and switches the host activity's pager
 * swiping on or off, and the next and submit buttons refuse to advance while it returns false.
 * Permission and activity results only set flags, and onResume acts on them; onResume also
 * re-attaches the listeners that onPause removes.
 */
package com.lorlerel.manager.sections.findwines.match;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.PotentialMatch;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.models.WineType;
import com.lorlerel.manager.tools.ImageException;
import com.lorlerel.manager.tools.ImageTools;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRCheckBox;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.WRInputViewAuto;
import com.lorlerel.manager.views.WRTextView;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.ImageDialog;
import com.lorlerel.manager.views.multiusedialogs.ImageEditDialog;
import com.lorlerel.manager.views.multiusedialogs.MultipleChoiceDialog;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The TextWatcher implementation serves the title field, and the checked-change listener serves
 * the noMatch checkbox. The multiple-choice and image-edit callbacks come back here from child
 * dialogs shown through getChildFragmentManager.
 */
public class ImageRecMatchFragment extends BaseFragment implements
        ImageRecMatchMvpView,
        FlexibleAdapter.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener,
        TextWatcher,
        MultipleChoiceDialog.MultipleChoiceInterface,
        ImageEditDialog.EditImageInterface,
        BaseAdapter.SupplementaryOnItemClickListener {
    
    /**
     * Adapter variation used while browsing another brand's wines; onCheckedChanged resets the
     * adapter to variation 0.
     */
    public static final int VARIATION_BRAND_SEARCH = 1;
    
    @BindView(R.id.noMatchLL)
    public LinearLayout          noMatchLL;
    @BindView(R.id.search_container)
    public RelativeLayout        search_container;
    @BindView(R.id.previousButton)
    public ImageView             previousButton;
    @BindView(R.id.nextButton)
    public ImageView             nextButton;
    @BindView(R.id.matchRV)
    public RecyclerView          recyclerView;
    @BindView(R.id.your_submission)
    public WRTextView            yourSubmission;
    @BindView(R.id.noMatch)
    public WRCheckBox            noMatch;
    @BindView(R.id.wine_image)
    public SimpleDraweeView      wineImageView;
    @BindView(R.id.title_input_view)
    public WRInputView           titleInput;
    @BindView(R.id.brand_input_view)
    public WRInputViewAuto       brandInputView;
    @BindView(R.id.grape_input_view)
    public WRInputViewAuto       grapeInputView;
    @BindView(R.id.geography_input_view)
    public WRInputViewAuto       geographyInputView;
    @BindView(R.id.wine_type_input_button)
    public WRButtonView          wineTypeButton;
    @BindView(R.id.back_image_button)
    public SimpleDraweeView      backImageButton;
    @BindView(R.id.wineDetailsButton)
    public WRButton              wineDetailsButton;
    @BindView(R.id.searchButton)
    public WRButton              searchButton;
    @BindView(R.id.submit_button)
    public WRButton              submitButton;
    @BindView(R.id.orTV)
    public WRTextView            orTV;
    @BindView(R.id.search_view)
    protected EditText           searchView;
    @BindView(R.id.submit_info)
    public ScrollView            submit_info;
    
    /**
     * Stays this empty list when resultsMap has no entry for the file, so onResume then falls
     * through to the no-match branch.
     */
    private ArrayList<PotentialMatch> potentialMatches = new ArrayList<>();
    private ImageRecMatchPresenter    presenter;
    private                        BaseAdapter                    adapter;
    /**
     * Key into every ImageRecMatchTools map; every stored choice for this page is looked up by
     * this File.
     */
    private                        File                           file;
    private Tag                    tag;
    /**
     * One timer is shared by the search box and the three auto-complete inputs, so a keystroke in
     * any of them cancels a search still pending from another.
     */
    private CountDownTimer         countDownTimer;
    /**
     * When true, search text goes to presenter.searchWines; when false, the same text only filters
     * the items already in the adapter.
     */
    private boolean                inSearchMode               = false;
    /**
     * One-based position of this file in the batch; if the file is absent, indexOf gives -1 and
     * this becomes 0.
     */
    private int                    currentWineLocation;
    private int                    totalWines;
    /**
     * Set in onRequestPermissionsResult and consumed once in onResume, which opens the denial
     * dialog.
     */
    private boolean                showPermissionDeniedMessage;
    /**
     * Set when all three permissions are granted; onResume clears it and reopens the photo
     * chooser.
     */
    private boolean                openPhotoDialog;
    /**
     * Set in onActivityResult once a photo is taken or picked; onResume clears it and opens the
     * editor with isNewImage true.
     */
    private boolean                openEditDialog;
    /**
     * Back-label photo. It is set to a temp file before the camera starts, to the gallery path
     * after picking, or restored from the stored back image after a cancelled capture.
     */
    private File                   imageFile;
    /**
     * Dialog identifiers passed to the confirmation and choice dialogs; optionClicked only acts on
     * ID_LABEL.
     */
    private static final int       ID_PERMISSION              = 1;
    private static final int       ID_POST_DENIAL             = 2;
    private static final int       ID_LABEL                   = 3;
    
    @OnClick(R.id.wineDetailsButton)
    public void wineDetailsClicked() {
        // Turns the noMatch checkbox into a "cancel add wine" control in the action colour and
        // shows the manual details form.
        this.noMatch.setText(this.getString(R.string.cancel_add_wine).toUpperCase());
        this.noMatch.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.action));
        this.noMatch.setDrawable(this.getResources().getDrawable(R.drawable.ic_x_colored));
        this.noMatch.setEnabled(true);
        // The listener is detached so that the programmatic uncheck does not run onCheckedChanged,
        // which would clear the match and show the options again. It is re-attached so that a
        // later user tap, which checks the box, calls onCheckedChanged(true) and returns to the
        // no-match options.
        this.noMatch.setOnCheckedChangeListener(null);
        this.noMatch.setChecked(false);
        this.noMatch.setOnCheckedChangeListener(this);
        this.wineDetailsButton.setVisibility(View.GONE);
        this.searchButton.setVisibility(View.GONE);
        this.orTV.setVisibility(View.GONE);
        this.submit_info.setVisibility(View.VISIBLE);
        this.noMatchLL.setVisibility(View.GONE);
        // Focus lands on the title, so the auto-complete inputs are unfocused and do not start
        // searches while fillInFields writes into them.
        this.titleInput.requestFocus();
    }
    
    @OnClick(R.id.searchButton)
    public void searchButtonClicked() {
        // Switches the search box from filtering the candidates to querying the presenter, and
        // relabels noMatch as a cancel control in the same way as wineDetailsClicked.
        this.searchView.setHint(this.getString(R.string.search_for_wines));
        this.searchView.setText("");
        this.inSearchMode = true;
        this.noMatch.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.action));
        this.noMatch.setText(this.getString(R.string.cancel_text_search).toUpperCase());
        this.noMatch.setDrawable(this.getResources().getDrawable(R.drawable.ic_x_colored));
        this.noMatch.setEnabled(true);
        this.noMatch.setOnCheckedChangeListener(null);
        this.noMatch.setChecked(false);
        this.noMatch.setOnCheckedChangeListener(this);
        this.wineDetailsButton.setVisibility(View.GONE);
        this.searchButton.setVisibility(View.GONE);
        this.noMatchLL.setVisibility(View.GONE);
        this.orTV.setVisibility(View.GONE);
        this.search_container.setVisibility(View.VISIBLE);
        // Candidates are cleared so that only results from the new text search appear in the list.
        adapter.clearDataSet();
        this.recyclerView.setVisibility(View.VISIBLE);
    }
    
    @OnClick(R.id.previousButton)
    public void previousClicked() {
        // Moving back needs no check, while moving forward goes through canWeMoveForward.
        Tools.hideKeyboard(this.getActivity());
        if (this.getActivity() != null) {
            ((ImageRecMatchActivity) this.getActivity()).moveToPrevious();
        }
    }
    
    @OnClick(R.id.nextButton)
    public void nextClicked() {
        Tools.hideKeyboard(this.getActivity());
        // canWeMoveForward also toggles pager swiping, so a refused move leaves swiping disabled
        // along with showing the snackbar.
        if (this.canWeMoveForward()) {
            if (this.getActivity() != null) {
                ((ImageRecMatchActivity) this.getActivity()).moveToNext();
            }
        } else {
            this.showSnackBar(this.getString(R.string.select_match_error_manager), true);
        }
    }
    
    @OnClick(R.id.wine_image)
    public void wineImageClicked() {
        // Opens the captured label image full size.
        Tools.showImageDialog(file, this.getChildFragmentManager());
    }
    
    @OnClick(R.id.submit_button)
    public void submitClicked() {
        // Only shown on the last page; finishUp is left to the activity once this page has a match
        // or a named wine.
        if (this.canWeMoveForward()) {
            ((ImageRecMatchActivity) this.getActivity()).finishUp();
        } else {
            this.showSnackBar(this.getString(R.string.select_match_error_manager), true);
        }
    }
    
    /**
     * The File is Serializable, so it travels in the arguments bundle under "file" and survives
     * fragment re-creation.
     */
    public static ImageRecMatchFragment newInstance(File file) {
        ImageRecMatchFragment fragment = new ImageRecMatchFragment();
        Bundle args = new Bundle();
        args.putSerializable("file", file);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_image_rec_match, container, false);
    }
    
    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // Looks up this file's Ordering and takes its Tag; both are needed for the page to be
        // usable.
        this.file = (File) this.getArguments().getSerializable("file");
        Collection.Version.Group.Ordering ordering = ImageRecMatchTools.getInstance()
                                                                       .getOrderingMap()
                                                                       .get(
                                                                               this.file);
        if (ordering != null) {
            this.tag = ordering.getTag();
        }
        if (this.isAdded()) {
            // When the file, its ordering or its tag is missing, the whole activity finishes with
            // RESULT_CANCELED. The rest of this method still runs, and setupLayout and onResume
            // skip their work because tag is null.
            if (this.file == null || ordering == null || this.tag == null) {
                Intent resultIntent = new Intent();
                this.getActivity().setResult(Activity.RESULT_CANCELED, resultIntent);
                this.getActivity().finish();
            }
        }
        // Recognition candidates are only taken when resultsMap has an entry, so potentialMatches
        // keeps its empty default otherwise.
        if (ImageRecMatchTools.getInstance()
                              .getResultsMap()
                              .get(this.file) != null) {
            this.potentialMatches = ImageRecMatchTools.getInstance()
                                                      .getResultsMap()
                                                      .get(this.file);
        }
        // Example: with files [a, b, c] and this file b, indexOf gives 1, so the location is 2 of
        // total 3.
        this.currentWineLocation = ImageRecMatchTools.getInstance().getFiles().indexOf(
                this.file) + 1;
        this.totalWines = ImageRecMatchTools.getInstance().getFiles().size();
    }
    
    @Override
    public void setupLayout() {
        super.setupLayout();
        // Same guard as onResume: nothing is wired when getDataFromIntent found no file or tag.
        if (this.file != null && this.tag != null) {
            Tools.showImage(wineImageView, file, wineImageView.getWidth(),
                            wineImageView.getHeight());
            // The adapter is created here; onResume checks it for null before touching the list.
            this.setupRecyclerView();
            this.submitButton.setText(this.getString(
                    ImageRecMatchTools.getInstance().isMultiMode() ? R.string.submit_batch :
                            R.string.submit));
            // On the last page, submit replaces next; with location 3 of 3, submit shows and next
            // hides.
            if (this.currentWineLocation == this.totalWines) {
                this.submitButton.setVisibility(View.VISIBLE);
                this.nextButton.setVisibility(View.GONE);
            } else {
                this.nextButton.setVisibility(View.VISIBLE);
                this.submitButton.setVisibility(View.GONE);
            }
            // The first page hides previous; a single-file batch therefore shows neither previous
            // nor next, only submit.
            if (this.currentWineLocation == 1) {
                this.previousButton.setVisibility(View.GONE);
            } else {
                this.previousButton.setVisibility(View.VISIBLE);
            }
            // The "2 of 3" counter is only written for batches of more than one file.
            if (this.totalWines > 1) {
                this.yourSubmission.setText(this.currentWineLocation + " " + this.getString(
                        R.string.of) + " " + this.totalWines);
            }
            this.noMatch.setOnCheckedChangeListener(this);
            searchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                
                @Override
                public void afterTextChanged(Editable editable) {
                    // Any edit cancels a pending search first, so a stale query cannot fire after
                    // the text has changed.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (!isAdded()) {
                        return;
                    }
                    // Empty text in search mode clears the results instead of running a search
                    // with no term.
                    if (inSearchMode) {
                        if (searchView.getText().length() == 0) {
                            adapter.clearDataSet();
                        } else {
                            // Debounce the search so it only runs once typing pauses
                            countDownTimer = new CountDownTimer(1000, 500) {
                                public void onTick(long millisUntilFinished) {
                                }
                                
                                public void onFinish() {
                                    if (isAdded()) {
                                        presenter.searchWines(searchView.getText().toString());
                                    }
                                }
                            };
                            // Example: typing "mer" and then "merl" within a second cancels the
                            // first timer, so only "merl" is searched, one second after the last
                            // key; the 500 ms ticks do nothing.
                            countDownTimer.start();
                        }
                    } else {
                        // Outside search mode the text narrows the candidates, or the brand
                        // results, already held by the adapter.
                        adapter.setFilter(editable.toString());
                    }
                }
            });
            // The search key only hides the keyboard; the search itself is driven by the text
            // watcher above.
            searchView.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
                    Tools.hideKeyboard(getView());
                    return true;
                }
                return false;
            });
            // Shows the empty back-label placeholder at a fixed 94 by 125 dp.
            Tools.showImage(backImageButton, null, Tools.convertDpToPixel(94),
                            Tools.convertDpToPixel(125));
        }
    }
    
    /**
     * Expects detailsWineMap to hold a Wine for this file. It restores the form only while noMatch
     * is checked and at least one detail (back image, name, brand, region, grape or type) was
     * stored before.
     */
    public void fillInFields() {
        Wine wine = ImageRecMatchTools.getInstance().getDetailsWineMap().get(this.file);
        if (this.noMatch.isChecked() && (wine.getBackImage() != null || !Tools.isNullOrWhitespace(
                wine.getName()) || !Tools.isNullOrWhitespace(
                wine.getBrand()) || !Tools.isNullOrWhitespace(
                wine.getRegion()) || !Tools.isNullOrWhitespace(
                wine.getGrape()) || !Tools.isNullOrWhitespace(wine.getType()))) {
            // Opens the form first so the fields are visible and the title has focus before they
            // are filled in.
            this.wineDetailsClicked();
            this.titleInput.setText(wine.getName());
            this.brandInputView.setText(wine.getBrand());
            this.geographyInputView.setText(wine.getRegion());
            this.grapeInputView.setText(wine.getGrape());
            this.wineTypeButton.setText(wine.getType());
            if (wine.getBackImage() != null) {
                // Rebuilds imageFile from the stored back image so that "show full size" and "edit
                // photo" appear in the photo dialog.
                this.imageFile = new File(wine.getBackImage().getPath());
                Tools.showImage(this.backImageButton, this.imageFile, Tools.convertDpToPixel(94),
                                Tools.convertDpToPixel(125));
            }
        }
    }
    
    /**
     * Called from onResume each time because onPause removes these listeners; the title field's
     * watcher is this fragment itself.
     */
    protected void setupOnClickListeners() {
        this.titleInput.editText().addTextChangedListener(this);
        this.brandInputView.setListener(new WRInputViewAuto.WRInputViewAutoListener() {
            
            @Override
            public void afterTextChanged(String searchTerm) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (!isAdded()) {
                    return;
                }
                // Every change, typed or set by fillInFields, is copied into the details Wine
                // right away, so the stored brand always matches the field.
                ImageRecMatchTools.getInstance().getDetailsWineMap().get(file).setBrand(
                        searchTerm);
                // Clearing the field empties the suggestions instead of searching for nothing.
                if (brandInputView.getText().length() == 0) {
                    brandInputView.clearDataSet();
                } else if (brandInputView.hasFocus()) {
                    countDownTimer = new CountDownTimer(1000, 500) {
                        public void onTick(long millisUntilFinished) {
                        }
                        
                        public void onFinish() {
                            presenter.searchBrands(brandInputView.getText().toString());
                        }
                    };
                    countDownTimer.start();
                }
            }
            
            @Override
            public void itemSelected(String string) {
                ImageRecMatchTools.getInstance().getDetailsWineMap().get(file).setBrand(
                        string);
            }
        });
        this.geographyInputView.setListener(new WRInputViewAuto.WRInputViewAutoListener() {
            
            @Override
            public void afterTextChanged(String searchTerm) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (!isAdded()) {
                    return;
                }
                // Same pattern as the brand field: the region is saved on every change and looked
                // up after a one-second pause while focused.
                ImageRecMatchTools.getInstance().getDetailsWineMap().get(file).setRegion(
                        searchTerm);
                if (geographyInputView.getText().length() == 0) {
                    geographyInputView.clearDataSet();
                } else if (geographyInputView.hasFocus()) {
                    countDownTimer = new CountDownTimer(1000, 500) {
                        public void onTick(long millisUntilFinished) {
                        }
                        
                        public void onFinish() {
                            presenter.searchGeographies(
                                    geographyInputView.getText().toString());
                        }
                    };
                    countDownTimer.start();
                }
            }
            
            @Override
            public void itemSelected(String string) {
                ImageRecMatchTools.getInstance().getDetailsWineMap().get(file).setRegion(
                        string);
            }
        });
        this.grapeInputView.setListener(new WRInputViewAuto.WRInputViewAutoListener() {
            
            @Override
            public void afterTextChanged(String searchTerm) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (!isAdded()) {
                    return;
                }
                // Same pattern again for the grape field.
                ImageRecMatchTools.getInstance().getDetailsWineMap().get(file).setGrape(
                        searchTerm);
                if (grapeInputView.getText().length() == 0) {
                    grapeInputView.clearDataSet();
                } else if (grapeInputView.hasFocus()) {
                    countDownTimer = new CountDownTimer(1000, 500) {
                        public void onTick(long millisUntilFinished) {
                        }
                        
                        public void onFinish() {
                            presenter.searchGrapes(grapeInputView.getText().toString());
                        }
                    };
                    countDownTimer.start();
                }
            }
            
            @Override
            public void itemSelected(String string) {
                ImageRecMatchTools.getInstance().getDetailsWineMap().get(file).setGrape(
                        string);
            }
        });
        this.wineTypeButton.setListener(new WRButtonView.WRButtonViewListener() {
            @Override
            public void buttonWasSelected() {
                // The five wine types are offered in a fixed order; the button's current text is
                // passed so the dialog can show it as the current choice.
                final ArrayList<String> items = new ArrayList<>();
                items.add(WineType.RED.getDisplayName());
                items.add(WineType.WHITE.getDisplayName());
                items.add(WineType.ROSE.getDisplayName());
                items.add(WineType.SPARKLING.getDisplayName());
                items.add(WineType.FORTIFIED.getDisplayName());
                SelectItemDialog dialog = SelectItemDialog.newInstance(
                        wineTypeButton.getText(), items,
                        new SelectItemDialog.SelectItemDialogListener() {
                            @Override
                            public void itemSelected(Parcelable object, String value) {
                                wineTypeButton.setText(value);
                                // The chosen display name is stored as the details Wine's type.
                                ImageRecMatchTools.getInstance().getDetailsWineMap().get(
                                        file).setType(value);
                            }
                        });
                dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            }
            
            @Override
            public void buttonWasCleared() {
                // Clearing the button removes the type from the details Wine.
                ImageRecMatchTools.getInstance().getDetailsWineMap().get(file).setType(
                        null);
            }
        });
        // Only the back-image button uses this listener, and it opens the photo chooser.
        View.OnClickListener clickListener = view -> {
            switch (view.getId()) {
                case R.id.back_image_button:
                    this.openPhotoDialog();
                    break;
            }
        };
        this.backImageButton.setOnClickListener(clickListener);
    }
    
    /**
     * The chooser only opens when all permissions are held. Otherwise doWeHaveProperPermissions
     * starts a request, and the dialog is reopened from onResume through openPhotoDialog.
     */
    protected void openPhotoDialog() {
        if (this.doWeHaveProperPermissions(true)) {
            ArrayList<String> dialogOptions = new ArrayList<>();
            dialogOptions.add(this.getString(R.string.take_picture));
            dialogOptions.add(this.getString(R.string.open_gallery));
            // "Show full size" and "edit photo" are only offered when a photo exists, which keeps
            // indices 2 and 3 in optionClicked valid.
            if (this.imageFile != null) {
                dialogOptions.add(this.getString(R.string.show_full_size));
                dialogOptions.add(this.getString(R.string.edit_photo));
            }
            MultipleChoiceDialog dialog = MultipleChoiceDialog.newInstance(ID_LABEL,
                                                                           this.getString(
                                                                                   R.string.wine_label),
                                                                           dialogOptions);
            dialog.show(this.getChildFragmentManager(), dialog.getClass().getSimpleName());
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 200 is the request code used in doWeHaveProperPermissions.
        if (requestCode == 200) {
            // A result of any other length, such as an empty one from an interrupted request,
            // counts as a denial.
            if (grantResults.length == 3) {
                // Results come in the order requested (camera, write, read), and all three must be
                // granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED & grantResults[1] == PackageManager.PERMISSION_GRANTED & grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    // The photo dialog is not shown here; the flag defers it to onResume.
                    this.openPhotoDialog = true;
                    return;
                }
            }
            // The denial dialog is likewise deferred to onResume.
            this.showPermissionDeniedMessage = true;
            Log.e(this.getClass().getSimpleName(), "Denied.");
        }
    }
    
    public void showPermissionDeniedMessage() {
        // Tells the user the camera permission was refused and offers a settings button under
        // ID_POST_DENIAL.
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(
                ID_POST_DENIAL, this.getString(R.string.android_camera_allow_fail),
                this.getString(R.string.settings));
        dialog.show(this.getChildFragmentManager(), dialog.getClass().getSimpleName());
    }
    
    private void dispatchTakePictureIntent() {
        try {
            // imageFile now points at the empty temp file; the camera writes into it through the
            // URI below.
            this.imageFile = ImageTools.getTempMediaFile(true);
            // The FileProvider authority is the app package name plus ".provider".
            Uri photoURI = FileProvider.getUriForFile(this.getActivity(),
                                                      WineRing.getAppContext().getPackageName() + ".provider",
                                                      this.imageFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // Request code 500 is matched in onActivityResult.
            this.startActivityForResult(intent, 500);
        } catch (IOException e) {
        }
    }
    
    private void dispatchGetPhotoIntent() {
        // Opens the picker restricted to images; request code 501 is matched in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        this.startActivityForResult(intent, 501);
    }
    
    /**
     * Returns true when camera, read-storage and write-storage are all granted, or when the
     * platform is below M, where no runtime check is done. With launchAutomatically set, it also
     * shows a rationale dialog or starts the request.
     */
    private boolean doWeHaveProperPermissions(boolean launchAutomatically) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.getActivity(),
                                                  permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                    this.getActivity(),
                    permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                    this.getActivity(),
                    permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (launchAutomatically) {
                    // The camera rationale alone decides between explaining first and asking at
                    // once.
                    if (this.shouldShowRequestPermissionRationale(
                            permission.CAMERA)) {
                        ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_PERMISSION,
                                                                                   this.getString(
                                                                                           R.string.android_camera_explanation),
                                                                                   this.getString(
                                                                                           R.string.allow));
                        dialog.show(this.getChildFragmentManager(),
                                    dialog.getClass().getSimpleName());
                    } else {
                        // Asks for all three permissions together; the answer arrives in
                        // onRequestPermissionsResult.
                        this.requestPermissions(
                                new String[]{permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE},
                                200);
                    }
                }
                // Returns false even when a request was just started, so callers wait for the
                // deferred reopen.
                return false;
            }
        }
        return true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Does nothing for an invalid page, or before setupLayout has created the adapter.
        if (this.file != null && this.tag != null) {
            if (this.adapter != null) {
                // Clears leftover search or filter text each time the page comes back.
                this.searchView.setText("");
                // When a match is already stored for this file, only that wine is shown,
                // pre-checked, and noMatch acts as "change selection".
                if (ImageRecMatchTools.getInstance()
                                      .getMatchesMap()
                                      .get(this.file) != null) {
                    this.noMatch.setText(this.getString(R.string.change_selection).toUpperCase());
                    this.noMatch.setTextColor(
                            ContextCompat.getColor(WineRing.getAppContext(),
                                                   R.color.action));
                    this.noMatch.setEnabled(true);
                    this.noMatch.setDrawable(this.getResources().getDrawable(R.drawable.ic_x_colored));
                    this.search_container.setVisibility(View.GONE);
                    this.noMatchLL.setVisibility(View.GONE);
                    this.recyclerView.setVisibility(View.VISIBLE);
                    ArrayList<PotentialMatch> list = new ArrayList<>();
                    PotentialMatch match = new PotentialMatch();
                    match.setWine(ImageRecMatchTools.getInstance()
                                                    .getMatchesMap()
                                                    .get(this.file));
                    match.setChecked(true);
                    list.add(match);
                    this.adapter.updateDataSet(list);
                    this.adapter.notifyDataSetChanged();
                } else if (this.potentialMatches != null && this.potentialMatches.size() != 0) {
                    this.noMatch.setChecked(false);
                    this.search_container.setVisibility(View.VISIBLE);
                    this.recyclerView.setVisibility(View.VISIBLE);
                    this.noMatchLL.setVisibility(View.GONE);
                    this.adapter.updateDataSet(this.potentialMatches);
                    this.adapter.notifyDataSetChanged();
                } else {
                    // With no candidates at all, the page is forced into the no-match state and
                    // the checkbox is locked.
                    this.noMatch.setChecked(true);
                    this.noMatch.setEnabled(false);
                }
                // Each deferred flag is cleared before its dialog opens, so the dialog is shown
                // only once even if the page resumes again.
                if (this.openPhotoDialog) {
                    this.openPhotoDialog = false;
                    this.openPhotoDialog();
                }
                if (this.showPermissionDeniedMessage) {
                    this.showPermissionDeniedMessage = false;
                    this.showPermissionDeniedMessage();
                }
                if (this.openEditDialog) {
                    this.openEditDialog = false;
                    this.editImage(true);
                }
                // Called only to bring pager swiping in line with the restored state; the result
                // is unused.
                this.canWeMoveForward();
                // Listeners are attached before fillInFields, so the restored text also lands in
                // the details Wine.
                this.setupOnClickListeners();
                this.fillInFields();
            }
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // These listeners are removed so that nothing writes into the shared maps while the page
        // is paused; onResume adds them back.
        this.titleInput.editText().removeTextChangedListener(this);
        this.brandInputView.removeListener();
        this.grapeInputView.removeListener();
        this.geographyInputView.removeListener();
        this.wineTypeButton.removeListener();
    }
    
    /**
     * Does nothing without a photo; isNewImage tells the editor whether the image has just been
     * captured or picked.
     */
    public void editImage(boolean isNewImage) {
        if (this.imageFile != null) {
            ImageEditDialog dialog = ImageEditDialog.newInstance(isNewImage,
                                                                 this.imageFile.getAbsolutePath());
            dialog.show(this.getChildFragmentManager(), dialog.getClass().getSimpleName());
        }
    }
    
    @Override
    public void imageEditCancelled(String imagePath) {
        // Cancelling the edit drops the photo completely: the placeholder comes back, the stored
        // back image is cleared, and the edit options disappear from the photo dialog.
        Tools.showImage(this.backImageButton, null, Tools.convertDpToPixel(94),
                        Tools.convertDpToPixel(125));
        ImageRecMatchTools.getInstance().getDetailsWineMap().get(this.file).setBackImage(null);
        this.imageFile = null;
    }
    
    @Override
    public void imageEdited(String imagePath, boolean isNewImage) {
        // The file path is unchanged after editing, so the cached bitmap is evicted to make the
        // view load the edited pixels.
        Fresco.getImagePipeline().evictFromMemoryCache(Uri.fromFile(new File(imagePath)));
        Tools.showImage(this.backImageButton, imagePath, Tools.convertDpToPixel(94),
                        Tools.convertDpToPixel(125));
        // Stores the photo on the details Wine as its "back" image.
        ImageRecMatchTools.getInstance()
                          .getDetailsWineMap()
                          .get(this.file)
                          .addImage(0L, this.imageFile, "back");
        // Brings the form back up with the stored details when noMatch is checked.
        this.fillInFields();
    }
    
    @Override
    public void optionClicked(int id, Parcelable object, int selectedIndex, String value) {
        if (id == ID_LABEL) {
            // Indices follow the order in openPhotoDialog: camera, gallery, then the two
            // photo-only options.
            switch (selectedIndex) {
                case 0:
                    this.dispatchTakePictureIntent();
                    break;
                case 1:
                    this.dispatchGetPhotoIntent();
                    break;
                case 2:
                    ImageDialog dialog = ImageDialog.newInstance(this.imageFile);
                    dialog.show(this.getChildFragmentManager(), dialog.getClass().getSimpleName());
                    break;
                case 3:
                    this.editImage(false);
                    break;
            }
        }
    }
    
    @Override
    public void searchBrandsComplete(ArrayList<BaseRecyclerViewItem> items) {
        // Results that arrive after the field has lost focus are dropped instead of popping up
        // under another field.
        if (this.brandInputView.hasFocus()) {
            this.brandInputView.setItems(items);
            // Scrolls the form to the bottom so the suggestion list below the field is visible.
            this.submit_info.fullScroll(View.FOCUS_DOWN);
            this.brandInputView.showItems();
        }
    }
    
    @Override
    public void searchGeographiesComplete(ArrayList<BaseRecyclerViewItem> items) {
        if (this.geographyInputView.hasFocus()) {
            this.geographyInputView.setItems(items);
            this.submit_info.fullScroll(View.FOCUS_DOWN);
            this.geographyInputView.showItems();
        }
    }
    
    @Override
    public void searchGrapesComplete(ArrayList<BaseRecyclerViewItem> items) {
        if (this.grapeInputView.hasFocus()) {
            this.grapeInputView.setItems(items);
            this.submit_info.fullScroll(View.FOCUS_DOWN);
            this.grapeInputView.showItems();
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The result is ignored; the call keeps pager swiping in step as the page becomes visible.
        this.canWeMoveForward();
        // With no matches map but a details map, the page opens straight into the manual entry
        // form.
        if (ImageRecMatchTools.getInstance().getMatchesMap() == null && ImageRecMatchTools.getInstance().getDetailsWineMap() != null) {
            this.wineDetailsClicked();
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created here and detached in onDestroy; its search callbacks come back
        // through the view interface methods.
        this.presenter = new ImageRecMatchPresenter(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            this.presenter.detachView();
        }
    }
    
    private void setupRecyclerView() {
        // The fragment is both the click listener and the supplementary button listener for the
        // rows.
        this.adapter = new BaseAdapter(this, this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity(),
                                                                   LinearLayoutManager.VERTICAL,
                                                                   false));
        this.recyclerView.setAdapter(this.adapter);
        // Adds vertical spacing of padding_outside between rows.
        this.recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(
                (int) this.recyclerView.getContext().getResources().getDimension(
                        R.dimen.padding_outside)));
    }
    
    @Override
    public boolean onItemClick(View view, int position) {
        Object item = this.adapter.getItem(position);
        if (item instanceof PotentialMatch) {
            PotentialMatch potentialMatch = (PotentialMatch) item;
            // Tapping the already chosen wine changes nothing.
            if (potentialMatch.isChecked()) {
                return false;
            }
            // Choosing a wine enables swiping at once, without going through canWeMoveForward.
            if (this.getActivity() != null) {
                ((ImageRecMatchActivity) this.getActivity()).pager.setPagingEnabled(true);
            }
            potentialMatch.setChecked(true);
            // The choice is saved under this file, which onResume and canWeMoveForward read back.
            ImageRecMatchTools.getInstance()
                              .getMatchesMap()
                              .put(this.file, potentialMatch.getWine());
            this.noMatch.setText(this.getString(R.string.change_selection).toUpperCase());
            this.noMatch.setTextColor(ContextCompat.getColor(WineRing.getAppContext(),
                                                             R.color.action));
            this.noMatch.setEnabled(true);
            this.noMatch.setDrawable(this.getResources().getDrawable(R.drawable.ic_x_colored));
            this.noMatchLL.setVisibility(View.GONE);
            this.search_container.setVisibility(View.GONE);
            this.searchView.setText("");
            // The list collapses to the chosen wine alone; onCheckedChanged restores the full
            // candidate list.
            ArrayList<PotentialMatch> list = new ArrayList<>();
            list.add(potentialMatch);
            this.adapter.updateDataSet(list);
            this.adapter.notifyDataSetChanged();
            return false;
            
        }
        return false;
    }
    
    @Override
    public void onSupplementaryItemClick(int buttonIndex, int position) {
        Object item = this.adapter.getItem(position);
        if (item instanceof PotentialMatch) {
            PotentialMatch potentialMatch = (PotentialMatch) item;
            // Switches the rows to the brand-search layout and runs a search on the tapped wine's
            // brand.
            this.adapter.setVariation(VARIATION_BRAND_SEARCH);
            this.searchView.setHint(this.getString(R.string.search_within_results));
            this.searchView.setText("");
            // Leaving search mode makes typed text filter the returned brand results instead of
            // starting a new query.
            this.inSearchMode = false;
            this.noMatch.setText(this.getString(R.string.cancel_brand_search).toUpperCase());
            this.noMatch.setDrawable(this.getResources().getDrawable(R.drawable.ic_x_colored));
            this.noMatch.setTextColor(ContextCompat.getColor(WineRing.getAppContext(),
                                                             R.color.action));
            this.presenter.brandSearch(potentialMatch.getWine().getBrand());
        }
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Swiping follows the checkbox: checked means no match and lets the user move on,
        // unchecked requires a pick.
        if (this.getActivity() != null) {
            ((ImageRecMatchActivity) this.getActivity()).pager.setPagingEnabled(isChecked);
            Tools.hideKeyboard(this.getActivity());
        }
        // Every toggle resets search mode, the adapter variation, the hint and the checkbox look
        // to their defaults.
        this.inSearchMode = false;
        this.adapter.setVariation(0);
        this.searchView.setHint(this.getString(R.string.search_within_results));
        this.noMatch.setText(this.getString(R.string.no_match_found));
        this.noMatch.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.text));
        this.noMatch.setDrawable(this.getResources().getDrawable(R.drawable.selector_checkbox));
        // The checkbox can only be unchecked again when candidates exist to choose from.
        this.noMatch.setEnabled(this.potentialMatches != null && this.potentialMatches.size() > 0);
        this.submit_info.setVisibility(View.GONE);
        // Any stored match for this file is cleared, and all candidates are unchecked below.
        ImageRecMatchTools.getInstance().getMatchesMap().put(this.file, null);
        if (this.potentialMatches != null) {
            for (int i = 0; i < this.potentialMatches.size(); i++) {
                Object item = this.potentialMatches.get(i);
                if (item instanceof PotentialMatch) {
                    ((PotentialMatch) item).setChecked(false);
                }
            }
        }
        // Checked shows the "wine details" and "search" options and hides the list; unchecked
        // shows the full candidate list again.
        if (isChecked) {
            this.wineDetailsButton.setVisibility(View.VISIBLE);
            this.searchButton.setVisibility(View.VISIBLE);
            this.orTV.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
            this.noMatchLL.setVisibility(View.VISIBLE);
            this.search_container.setVisibility(View.GONE);
        } else {
            this.adapter.updateDataSet(this.potentialMatches);
            this.search_container.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.VISIBLE);
            this.wineDetailsButton.setVisibility(View.GONE);
            this.searchButton.setVisibility(View.GONE);
            this.noMatchLL.setVisibility(View.GONE);
            this.orTV.setVisibility(View.GONE);
        }
        this.adapter.notifyDataSetChanged();
    }
    
    /**
     * Returns true and enables swiping when the details form is open with a non-blank name, or
     * when a match is stored; otherwise it disables swiping.
     */
    public boolean canWeMoveForward() {
        // Before the views are bound, it answers false without touching the pager.
        if (this.noMatch == null) {
            return false;
        } else if (this.submit_info.getVisibility() == View.VISIBLE && !Tools.isNullOrWhitespace(
                ImageRecMatchTools.getInstance().getDetailsWineMap().get(this.file).getName())) {
            if (this.getActivity() != null) {
                ((ImageRecMatchActivity) this.getActivity()).pager.setPagingEnabled(true);
            }
            return true;
        } else if (ImageRecMatchTools.getInstance().getMatchesMap().get(this.file) != null) {
            if (this.getActivity() != null) {
                ((ImageRecMatchActivity) this.getActivity()).pager.setPagingEnabled(true);
            }
            return true;
        } else {
            if (this.getActivity() != null) {
                ((ImageRecMatchActivity) this.getActivity()).pager.setPagingEnabled(false);
            }
            return false;
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    @Override
    public void afterTextChanged(Editable editable) {
        // Changes after the fragment is detached are ignored.
        if (!this.isAdded()) {
            return;
        }
        // Saves the title on each change as the details Wine's name, which canWeMoveForward
        // checks.
        ImageRecMatchTools.getInstance()
                          .getDetailsWineMap()
                          .get(this.file)
                          .setName(editable.toString());
    }
    
    @Override
    public void swapData(ArrayList<BaseRecyclerViewItem> items) {
        // Replaces the adapter items with those the presenter delivers.
        this.adapter.updateDataSet(items);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery pick: the content URI is turned into a file path, and the editor is opened later
        // from onResume.
        if (requestCode == 501 && resultCode == Activity.RESULT_OK
            && data != null) {
            try {
                // When the path cannot be resolved, the exception is swallowed and openEditDialog
                // stays unset.
                this.imageFile = new File(ImageTools.getRealPathFromURI(data.getData()));
                this.openEditDialog = true;
            } catch (ImageException ignored) {
            }
        } else if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            // Camera success: imageFile already holds the temp file passed as EXTRA_OUTPUT.
            this.openEditDialog = true;
        } else if (requestCode == 500) {
            // A cancelled or failed capture puts imageFile back to the stored back image, or null,
            // replacing the temp file set before the capture.
            Wine wine = ImageRecMatchTools.getInstance().getDetailsWineMap().get(this.file);
            this.imageFile = wine != null && wine.getBackImage() != null
                    ? new File(wine.getBackImage().getPath()) : null;
        }
    }
    
}
