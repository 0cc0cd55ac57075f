/*
 * Shows one imported spreadsheet row so the user can tie it to a wine. The user can pick one of
 * the presenter's potential matches, search all wines, or fill in a form, with optional label
 * photos, that creates a new wine. The row's price, count, bin, vintage and group values can be
 * edited and are sent back as key/value updates. The presenter is built in onViewCreated and
 * reports back through loadImportRowDone, updateImportRowDone and the search callbacks, and each
 * report redraws the view from the row. The noMatch checkbox and onCheckedChanged switch between
 * the match list, the no-match choices, the search panel and the new-wine form. Photo capture runs
 * through permission checks, a choice dialog and camera or gallery intents, then sets flags that
 * onResume acts on to open the edit dialog.
 */
package com.lorlerel.manager.sections.imports.importrow;

import android.Manifest;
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.ImportRow;
import com.lorlerel.manager.models.PotentialMatch;
import com.lorlerel.manager.models.Vintage;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.models.WineType;
import com.lorlerel.manager.sections.imports.importrows.ImportRowType;
import com.lorlerel.manager.sections.imports.importrows.ImportRowsPresenter;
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
import com.lorlerel.manager.views.WRInputViewSave;
import com.lorlerel.manager.views.WRTextView;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.ImageDialog;
import com.lorlerel.manager.views.multiusedialogs.ImageEditDialog;
import com.lorlerel.manager.views.multiusedialogs.MultipleChoiceDialog;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The fragment is its own listener for list item clicks, the checkbox, the vintage dialog, the
 * photo option dialog and the image editor, so many callbacks below are entry points driven by
 * other components rather than by calls within this class.
 */
public class ImportRowFragment extends BaseFragment implements ImportRowMvpView, FlexibleAdapter.OnItemClickListener, CompoundButton.OnCheckedChangeListener, SelectItemDialog.SelectItemDialogListener, TextWatcher, MultipleChoiceDialog.MultipleChoiceInterface, ImageEditDialog.EditImageInterface, BaseAdapter.SupplementaryOnItemClickListener {
    /**
     * Passed to adapter.setVariation when a match's extra button starts a brand search;
     * alwaysHappensOnCheckedChanged sets the variation back to 0.
     */
    public static final int VARIATION_BRAND_SEARCH = 1;
    /**
     * ID_FRONT_LABEL and ID_BACK_LABEL each serve as the MultipleChoiceDialog key, the permission
     * request code and the camera request code. The two gallery codes are separate so
     * onActivityResult can tell a picked image from a camera capture.
     */
    private static final int ID_FRONT_LABEL = 0;
    /**
     * ID_PERMISSION and ID_POST_DENIAL are only used as keys for ConfirmationDialog, one for the
     * camera rationale and one for the message shown after a denial.
     */
    private static final int ID_PERMISSION = 1;
    private static final int ID_POST_DENIAL = 2;
    private static final int ID_BACK_LABEL = 5;
    private static final int ID_FRONT_LABEL_GALLERY = 6;
    private static final int ID_BACK_LABEL_GALLERY = 7;
    /**
     * Scrolled by downButton and unmappedButtonClicked; its scroll listener, added in
     * loadImportRowDone, hides downButton once the user scrolls past 15 px.
     */
    @BindView(R.id.sv)
    public ScrollView sv;
    @BindView(R.id.title_input_view)
    public WRInputView titleInput;
    @BindView(R.id.matchRV)
    public RecyclerView recyclerView;
    @BindView(R.id.noMatch)
    public WRCheckBox noMatch;
    @BindView(R.id.vintageButton)
    public WRButton vintageButton;
    @BindView(R.id.wineDetailsButton)
    public WRButton wineDetailsButton;
    @BindView(R.id.searchButton)
    public WRButton searchButton;
    @BindView(R.id.group_button)
    public WRButtonView groupButton;
    /**
     * Price slots 1 to 3, with 4 to 6 declared further down. Each stack holds a value field and a
     * size button. updatePriceParameters treats a VISIBLE stack as a slot in use and reads its
     * size and value.
     */
    @BindView(R.id.priceStack1)
    public LinearLayout priceStack1;
    @BindView(R.id.priceField1)
    public WRInputViewSave priceField1;
    @BindView(R.id.priceSizeButton1)
    public WRButtonView priceSizeButton1;
    @BindView(R.id.priceStack2)
    public LinearLayout priceStack2;
    @BindView(R.id.priceField2)
    public WRInputViewSave priceField2;
    @BindView(R.id.priceSizeButton2)
    public WRButtonView priceSizeButton2;
    @BindView(R.id.priceStack3)
    public LinearLayout priceStack3;
    @BindView(R.id.priceField3)
    public WRInputViewSave priceField3;
    @BindView(R.id.priceSizeButton3)
    public WRButtonView priceSizeButton3;
    /**
     * Three quantity slots laid out like the price slots and read by updateCountParameters.
     */
    @BindView(R.id.countStack1)
    public LinearLayout countStack1;
    @BindView(R.id.countField1)
    public WRInputViewSave countField1;
    @BindView(R.id.countSizeButton1)
    public WRButtonView countSizeButton1;
    @BindView(R.id.countStack2)
    public LinearLayout countStack2;
    @BindView(R.id.countField2)
    public WRInputViewSave countField2;
    @BindView(R.id.countSizeButton2)
    public WRButtonView countSizeButton2;
    @BindView(R.id.countStack3)
    public LinearLayout countStack3;
    @BindView(R.id.countField3)
    public WRInputViewSave countField3;
    @BindView(R.id.countSizeButton3)
    public WRButtonView countSizeButton3;
    /**
     * Three bin slots laid out like the price slots and read by updateBinParameters.
     */
    @BindView(R.id.binStack1)
    public LinearLayout binStack1;
    @BindView(R.id.binField1)
    public WRInputViewSave binField1;
    @BindView(R.id.binSizeButton1)
    public WRButtonView binSizeButton1;
    @BindView(R.id.binStack2)
    public LinearLayout binStack2;
    @BindView(R.id.binField2)
    public WRInputViewSave binField2;
    @BindView(R.id.binSizeButton2)
    public WRButtonView binSizeButton2;
    @BindView(R.id.binStack3)
    public LinearLayout binStack3;
    @BindView(R.id.binField3)
    public WRInputViewSave binField3;
    @BindView(R.id.binSizeButton3)
    public WRButtonView binSizeButton3;
    /**
     * Price slots 4 to 6, filled by updateInfo only when the row has more than three price keys.
     */
    @BindView(R.id.priceField4)
    public WRInputViewSave priceField4;
    @BindView(R.id.priceSizeButton4)
    public WRButtonView priceSizeButton4;
    @BindView(R.id.priceStack4)
    public LinearLayout priceStack4;
    @BindView(R.id.priceField5)
    public WRInputViewSave priceField5;
    @BindView(R.id.priceSizeButton5)
    public WRButtonView priceSizeButton5;
    @BindView(R.id.priceStack5)
    public LinearLayout priceStack5;
    @BindView(R.id.priceField6)
    public WRInputViewSave priceField6;
    @BindView(R.id.priceSizeButton6)
    public WRButtonView priceSizeButton6;
    @BindView(R.id.priceStack6)
    public LinearLayout priceStack6;
    @BindView(R.id.cancel_button_ir)
    public WRButton cancelButton;
    @BindView(R.id.confirm_button_ir)
    public WRButton confirmButton;

    /**
     * Each raw row field has a label view and a value view. updateInfo hides both when the row's
     * value is blank and shows both otherwise.
     */
    @BindView(R.id.id)
    public WRTextView id;
    @BindView(R.id.id_field)
    public WRTextView id_field;

    @BindView(R.id.wine_name)
    public WRTextView wineName;
    @BindView(R.id.wine_name_field)
    public WRTextView wineNameField;

    @BindView(R.id.region)
    public WRTextView region;
    @BindView(R.id.region_field)
    public WRTextView region_field;

    @BindView(R.id.format)
    public WRTextView format;
    @BindView(R.id.format_field)
    public WRTextView format_field;

    @BindView(R.id.brand)
    public WRTextView brand;
    @BindView(R.id.brand_field)
    public WRTextView brand_field;

    @BindView(R.id.category)
    public WRTextView category;
    @BindView(R.id.category_field)
    public WRTextView category_field;

    @BindView(R.id.country)
    public WRTextView country;
    @BindView(R.id.country_field)
    public WRTextView country_field;

    @BindView(R.id.type)
    public WRTextView type;
    @BindView(R.id.type_field)
    public WRTextView type_field;

    @BindView(R.id.upc)
    public WRTextView upc;
    @BindView(R.id.upc_field)
    public WRTextView upc_field;

    @BindView(R.id.subregion)
    public WRTextView subregion;
    @BindView(R.id.subregion_field)
    public WRTextView subregion_field;

    @BindView(R.id.order)
    public WRTextView order;
    @BindView(R.id.order_field)
    public WRTextView order_field;

    @BindView(R.id.grape)
    public WRTextView grape;
    @BindView(R.id.grape_field)
    public WRTextView grape_field;

    /**
     * The new-wine form. When it is VISIBLE, the confirm button builds and submits a Wine instead
     * of confirming a match.
     */
    @BindView(R.id.submit_info)
    public ScrollView submit_info;
    /**
     * Filled by updateInfo with one text view per unmapped value and toggled by
     * unmappedButtonClicked.
     */
    @BindView(R.id.unmappedLL)
    public LinearLayout unmappedLL;
    /**
     * Autocomplete inputs in the new-wine form. Their text is debounced into presenter searches,
     * and updateInfo pre-fills each one from the row while it is empty.
     */
    @BindView(R.id.brand_input_view)
    public WRInputViewAuto brandInputView;
    @BindView(R.id.geography_input_view)
    public WRInputViewAuto geographyInputView;
    @BindView(R.id.grape_input_view)
    public WRInputViewAuto grapeInputView;
    /**
     * Holds searchView and is shown whenever the match list or search results are on screen.
     */
    @BindView(R.id.search_container)
    public RelativeLayout search_container;
    @BindView(R.id.wine_type_input_button)
    public WRButtonView wineTypeButton;
    /**
     * Label photo buttons. They show a 94x125 dp placeholder until imageEdited shows the chosen
     * file.
     */
    @BindView(R.id.front_image_button)
    public SimpleDraweeView frontImageButton;
    @BindView(R.id.back_image_button)
    public SimpleDraweeView backImageButton;
    /**
     * Serves two purposes, chosen by inSearchMode: a remote wine search box, or a local filter
     * over the current list.
     */
    @BindView(R.id.search_view)
    protected EditText searchView;
    /**
     * Holds the "add wine details", "or" and "search" choices shown after the user marks no match.
     */
    @BindView(R.id.noMatchLL)
    public LinearLayout noMatchLL;
    @BindView(R.id.unmappedButton)
    public WRButton unmappedButton;
    @BindView(R.id.orTV)
    public WRTextView orTV;
    /**
     * Row navigation. setupLayout hides each arrow at its end of the row list.
     */
    @BindView(R.id.leftArrow)
    protected ImageView leftArrow;
    @BindView(R.id.rightArrow)
    protected ImageView rightArrow;
    @BindView(R.id.pageCount)
    protected WRTextView pageCount;
    /**
     * Scrolls the page down a little and is hidden for good once the scroll view passes 15 px.
     */
    @BindView(R.id.downButton)
    public ImageView downButton;
    /**
     * Created in setupRecyclerView. It holds the potential matches, the single selected match
     * built in wineIsNotNull, or search results, depending on mode.
     */
    private BaseAdapter adapter;
    /**
     * Read from the arguments in getDataFromIntent and used to build the presenter and to look up
     * the page position in the activity.
     */
    private long importRowId;
    /**
     * Built in onViewCreated and detached in onDestroy. Most handlers call it without a null
     * check.
     */
    private ImportRowPresenter presenter;
    /**
     * Compared with ImportRowType.CONFIRMED in updateImportRowDone to decide whether a change of
     * confirmed state should move to the next row.
     */
    private ImportRowType importRowType;
    /**
     * Chosen label images. A non-null file adds the "show full size" and "edit" options, is passed
     * to the Wine built on submit, and is set back to null when editing is cancelled.
     */
    private File frontFile, backFile;
    /**
     * True only after searchButtonClicked. While true, typing triggers a debounced wine search;
     * while false, typing filters the adapter at once.
     */
    private boolean inSearchMode;
    /**
     * One timer shared by the search box and the three autocomplete inputs. Each of their watchers
     * cancels it first, so typing in one input also drops a search still pending from another.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set in onRequestPermissionsResult and onActivityResult and acted on in onResume. onResume
     * resets each flag before acting, so each action runs once.
     */
    private boolean showPermissionDeniedMessage, openPhotoDialogFront, openEditDialogFront, openPhotoDialogBack, openEditDialogBack;
    /**
     * Output file handed to the camera. It becomes frontFile or backFile only when the capture
     * returns RESULT_OK.
     */
    private File pendingPhotoFile;
    /**
     * Key from the last openPhotoDialog call. It is reused as the permission request code, so
     * onRequestPermissionsResult knows which label to reopen.
     */
    private int permissionKey;

    /**
     * The type and id are read back by getDataFromIntent. The first and last flags are stored in
     * the same bundle.
     */
    public static ImportRowFragment newInstance(ImportRowType importRowType, long importRowId, boolean first, boolean last) {
        ImportRowFragment fragment = new ImportRowFragment();
        Bundle args = new Bundle();
        args.putSerializable("importRowType", importRowType);
        args.putLong("importRowId", importRowId);
        args.putBoolean("first", first);
        args.putBoolean("last", last);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates without attaching (false), because the fragment manager adds the returned view to
     * the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_import_row, container, false);
    }

    /**
     * Called before the layout is set up. The cast assumes the "importRowType" argument was stored
     * by newInstance as an ImportRowType.
     */
    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();

        importRowId = getArguments().getLong("importRowId");
        importRowType = (ImportRowType) getArguments().getSerializable("importRowType");
    }

    /**
     * Builds the list adapter first, because the search watcher registered below calls adapter
     * methods on the first text change.
     */
    @Override
    public void setupLayout() {
        super.setupLayout();

        setupRecyclerView();

        // The activity supplies a zero-based index, so for index 2 of 7 rows this shows "3 of 7"
        // using the translated word for "of".
        pageCount.setText((((ImportRowActivity) getActivity()).getCurrentIndex(importRowId) + 1) + " " + getString(R.string.of) + " " + ((ImportRowActivity) getActivity()).getTotalRowCount());

        // At index 0 there is no previous row, so the left arrow is hidden.
        if (((ImportRowActivity) getActivity()).getCurrentIndex(importRowId) == 0)
            leftArrow.setVisibility(View.GONE);
        else
            leftArrow.setVisibility(View.VISIBLE);
        // At the last index, for example 6 of 7 rows, there is no next row, so the right arrow is
        // hidden.
        if (((ImportRowActivity) getActivity()).getCurrentIndex(importRowId) == ((ImportRowActivity) getActivity()).getTotalRowCount() - 1)
            rightArrow.setVisibility(View.GONE);
        else
            rightArrow.setVisibility(View.VISIBLE);

        // The checkbox drives mode changes through onCheckedChanged. Methods that change its
        // checked state in code detach this listener first.
        noMatch.setOnCheckedChangeListener(this);

        // In search mode each keystroke cancels the pending timer and starts a new one lasting
        // 1000 ms, so typing "rio" quickly sends one search for "rio" about a second after the
        // last key. Clearing the box empties the list without searching. Outside search mode the
        // text is applied as a filter immediately.
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (inSearchMode) {
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                    if (searchView.getText().length() == 0) {
                        adapter.clearDataSet();
                    } else {
                        // onTick does nothing. The 500 ms interval only matters to CountDownTimer
                        // itself, and onFinish does the work.
                        countDownTimer = new CountDownTimer(1000, 500) {
                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {
                                // The timer can finish after the fragment has been removed, so the
                                // search runs only while it is still added.
                                if (isAdded())
                                    presenter.searchWines(searchView.getText().toString());
                            }
                        }.start();
                    }
                } else {
                    adapter.setFilter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        // The keyboard's search key only hides the keyboard and consumes the event. The search
        // itself is already driven by the text watcher.
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (isAdded()) {
                    Tools.hideKeyboard(getView());
                    return true;
                }
                return false;
            }
            return false;
        });

        // Passing null shows the placeholder at the same 94x125 dp size used when a photo is later
        // shown.
        Tools.showImage(frontImageButton, null, Tools.convertDpToPixel(94), Tools.convertDpToPixel(125));
        Tools.showImage(backImageButton, null, Tools.convertDpToPixel(94), Tools.convertDpToPixel(125));

    }

    /**
     * Called from every onResume. onPause removes the title watcher and the autocomplete and wine
     * type listeners, so they are added again here. setOnClickListener replaces rather than
     * stacks, so the click listeners are simply reset.
     */
    protected void setupOnClickListeners() {
        // The class's own TextWatcher methods are empty, so this registration has no effect on the
        // title text.
        titleInput.editText().addTextChangedListener(this);

        // Brand lookups are debounced by 1000 ms like the wine search. A search starts only while
        // the field has focus, so text set in code by updateInfo on an unfocused field does not
        // start one.
        brandInputView.setListener(new WRInputViewAuto.WRInputViewAutoListener() {
            @Override
            public void afterTextChanged(String s) {
                if (countDownTimer != null)
                    countDownTimer.cancel();
                if (brandInputView.getText().length() == 0) {
                    // Emptying the field clears any shown suggestions instead of searching for an
                    // empty string.
                    brandInputView.clearDataSet();
                } else {
                    if (brandInputView.hasFocus()) {
                        countDownTimer = new CountDownTimer(1000, 500) {
                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {
                                presenter.searchBrands(brandInputView.getText().toString());
                            }
                        }.start();
                    }
                }
            }

            @Override
            public void itemSelected(String autofilled) {
            }
        });
        // Same debounce as the brand input, but calls searchGeographies. The result arrives in
        // searchGeographiesComplete.
        geographyInputView.setListener(new WRInputViewAuto.WRInputViewAutoListener() {
            @Override
            public void afterTextChanged(String s) {
                if (countDownTimer != null)
                    countDownTimer.cancel();
                if (geographyInputView.getText().length() == 0) {
                    geographyInputView.clearDataSet();
                } else {
                    if (geographyInputView.hasFocus()) {
                        countDownTimer = new CountDownTimer(1000, 500) {
                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {
                                presenter.searchGeographies(geographyInputView.getText().toString());
                            }
                        }.start();
                    }
                }
            }

            @Override
            public void itemSelected(String autofilled) {

            }
        });
        // Same debounce as the brand input, but calls searchGrapes. The result arrives in
        // searchGrapesComplete.
        grapeInputView.setListener(new WRInputViewAuto.WRInputViewAutoListener() {
            @Override
            public void afterTextChanged(String s) {
                if (countDownTimer != null)
                    countDownTimer.cancel();
                if (grapeInputView.getText().length() == 0) {
                    grapeInputView.clearDataSet();
                } else {
                    if (grapeInputView.hasFocus()) {
                        countDownTimer = new CountDownTimer(1000, 500) {
                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {
                                presenter.searchGrapes(grapeInputView.getText().toString());
                            }
                        }.start();
                    }
                }
            }

            @Override
            public void itemSelected(String autofilled) {

            }
        });

        // Offers the five WineType display names. The choice only sets the button text, which is
        // read when a new wine is submitted.
        wineTypeButton.setListener(new WRButtonView.WRButtonViewListener() {
            @Override
            public void buttonWasSelected() {
                ArrayList<String> options = new ArrayList<>();
                options.add(WineType.RED.getDisplayName());
                options.add(WineType.WHITE.getDisplayName());
                options.add(WineType.ROSE.getDisplayName());
                options.add(WineType.SPARKLING.getDisplayName());
                options.add(WineType.FORTIFIED.getDisplayName());
                SelectItemDialog fragment = SelectItemDialog.newInstance(wineTypeButton.getText(), options, new SelectItemDialog.SelectItemDialogListener() {
                    @Override
                    public void itemSelected(Parcelable object, String value) {
                        wineTypeButton.setText(value);
                    }
                });
                fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
            }

            @Override
            public void buttonWasCleared() {

            }
        });

        // The group list comes from ImportRowsPresenter so it matches the row list screen. A
        // choice is sent as a one-entry parameter array with key "group_name".
        groupButton.setListener(new WRButtonView.WRButtonViewListener() {
            @Override
            public void buttonWasSelected() {
                ArrayList<String> options = ImportRowsPresenter.getGroupOptions();
                SelectItemDialog fragment = SelectItemDialog.newInstance(groupButton.getText(), options, new SelectItemDialog.SelectItemDialogListener() {
                    @Override
                    public void itemSelected(Parcelable object, String value) {
                        JsonArray array = new JsonArray();
                        JsonObject group = new JsonObject();
                        group.addProperty("key", "group_name");
                        group.addProperty("value", value);
                        array.add(group);
                        // The parameter update is sent before the button text changes, so the view
                        // shows the new group while the request is in progress.
                        presenter.updateImportRowParametersInBackground(array);

                        groupButton.setText(value);
                    }
                });
                fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
            }

            // Clearing uses the other presenter call, sending a plain object with group_name set
            // to an empty string instead of a key/value array.
            @Override
            public void buttonWasCleared() {
                JsonObject group = new JsonObject();
                group.addProperty("group_name", "");
                presenter.updateImportRowInBackground(group);
            }
        });

        // One listener for five views, dispatched by view id.
        View.OnClickListener buttonListener = v -> {
            switch (v.getId()) {
                case R.id.cancel_button_ir:
                    // Cancel simulates a tap on the checkbox, so onCheckedChanged does the same
                    // reset a direct tap would do.
                    noMatch.performClick();
                    break;
                case R.id.confirm_button_ir:
                    // A result of -1 means no vintage could be read from the button text. Both
                    // confirm paths need a vintage, so they stop with a message.
                    int vintage = Tools.getVintageIntFromString(vintageButton.getText().toString());
                    if (vintage == -1) {
                        showSnackBar(getString(R.string.vintage_required), true);
                    } else {
                        // A visible form means no existing wine is matched, so a new one is built
                        // from the form. Otherwise the presenter confirms the matched wine with
                        // the chosen vintage.
                        if (submit_info.getVisibility() == View.VISIBLE) { // need to make a wine because we haven't found one
                            if (Tools.isNullOrWhitespace(titleInput.getText())) {
                                showSnackBar(getString(R.string.name_error), true);
                            } else {
                                // Brand, geography, grape and type may be blank, and either label
                                // file may be null if no photo was chosen.
                                Wine w = new Wine(titleInput.getText(), brandInputView.getText(), geographyInputView.getText(), grapeInputView.getText(), wineTypeButton.getText(), frontFile, backFile);
                                // The vintage text is parsed a second time, giving the same value
                                // as the check above. The Vintage is linked to the wine both ways
                                // before submission.
                                Vintage v1 = new Vintage(w.getId(), Tools.getVintageIntFromString(vintageButton.getText().toString()));
                                v1.setWine(w);
                                w.addVintage(v1);
                                presenter.submitWine(w);
                            }
                        } else { // normal wine match
                            presenter.confirmWine(vintage);
                        }
                    }
                    break;
                case R.id.front_image_button:
                    openPhotoDialog(ID_FRONT_LABEL);
                    break;
                case R.id.back_image_button:
                    openPhotoDialog(ID_BACK_LABEL);
                    break;
                case R.id.downButton:
                    // Moves the page 75 px down. The scroll listener hides the button once the
                    // scroll passes 15 px.
                    sv.smoothScrollBy(0, 75);
                    break;
            }
        };

        cancelButton.setOnClickListener(buttonListener);
        confirmButton.setOnClickListener(buttonListener);
        downButton.setOnClickListener(buttonListener);
        frontImageButton.setOnClickListener(buttonListener);
        backImageButton.setOnClickListener(buttonListener);
    }

    /**
     * Toggles the unmapped values and the button label between view and hide. When opening, it
     * waits 100 ms so the newly shown list has been laid out before scrolling 50 px to reveal it,
     * and skips the scroll if the fragment has gone.
     */
    @OnClick(R.id.unmappedButton)
    public void unmappedButtonClicked() {
        if (unmappedLL.getVisibility() == View.VISIBLE) {
            unmappedLL.setVisibility(View.GONE);
            unmappedButton.setText(getString(R.string.view_unmapped_data));
        } else {
            unmappedLL.setVisibility(View.VISIBLE);
            unmappedButton.setText(getString(R.string.hide_unmapped_data));
            sv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        sv.smoothScrollBy(0, 50);
                }
            }, 100);
        }
    }

    /**
     * Switches to the new-wine form. The checkbox becomes a blue "cancel" control, and tapping it
     * again fires onCheckedChanged, which leads back to the no-match choices.
     */
    @OnClick(R.id.wineDetailsButton)
    public void wineDetailsClicked() {
        noMatch.setText(getString(R.string.cancel_add_wine).toUpperCase());
        noMatch.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.blue));
        noMatch.setDrawable(getResources().getDrawable(R.drawable.ic_x_colored));
        noMatch.setEnabled(true);

        // The listener is detached while unchecking in code, so this state change does not run
        // onCheckedChanged and undo the layout being built here.
        noMatch.setOnCheckedChangeListener(null);
        noMatch.setChecked(false);
        noMatch.setOnCheckedChangeListener(this);

        // Hides the choice buttons, shows the form and confirm button, and focuses the name field
        // for typing.
        wineDetailsButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        orTV.setVisibility(View.GONE);
        submit_info.setVisibility(View.VISIBLE);
        noMatchLL.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        titleInput.requestFocus();
    }

    /**
     * Enters remote search mode. The text is cleared before inSearchMode is set, so the watcher
     * sees the old mode and applies an empty filter instead of starting a timer. The list is then
     * emptied, waiting for results.
     */
    @OnClick(R.id.searchButton)
    public void searchButtonClicked() {
        searchView.setHint(getString(R.string.search_for_wines));
        searchView.setText("");
        inSearchMode = true;

        noMatch.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.blue));
        noMatch.setText(getString(R.string.cancel_text_search).toUpperCase());
        noMatch.setDrawable(getResources().getDrawable(R.drawable.ic_x_colored));
        noMatch.setEnabled(true);

        // The same detach, uncheck and reattach sequence as wineDetailsClicked, so the change does
        // not trigger onCheckedChanged.
        noMatch.setOnCheckedChangeListener(null);
        noMatch.setChecked(false);
        noMatch.setOnCheckedChangeListener(this);

        noMatchLL.setVisibility(View.GONE);
        wineDetailsButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        orTV.setVisibility(View.GONE);
        search_container.setVisibility(View.VISIBLE);

        adapter.clearDataSet();
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The keyboard is hidden before navigation so it does not stay open over the next row's page.
     */
    @OnClick(R.id.leftArrow)
    public void previousClicked() {
        Tools.hideKeyboard(getActivity());
        if (getActivity() != null) {
            ((ImportRowActivity) getActivity()).moveToPrevious();
        }
    }

    /**
     * Bound to the container view with id rIContainer, which wraps the right arrow, rather than to
     * the arrow view itself.
     */
    @OnClick(R.id.rIContainer)
    public void nextClicked() {
        Tools.hideKeyboard(getActivity());
        if (getActivity() != null) {
            ((ImportRowActivity) getActivity()).moveToNext();
        }
    }

    /**
     * Opens the year list. The choice returns through itemSelected, which this fragment
     * implements.
     */
    @OnClick(R.id.vintageButton)
    public void changeVintage() {
        showSelectVintageDialog();
    }

    /**
     * Clears both the confirmed flag and the wine id in one update, undoing a confirmation and
     * dropping the selected wine.
     */
    public void cancelConfirm() {
        JsonObject params = new JsonObject();
        params.addProperty("confirmed", false);
        params.addProperty("wine_id", "");
        presenter.updateImportRowInBackground(params);
    }

    /**
     * Stores the key for the permission callback. If permissions are missing, no dialog is shown
     * now; after a grant, onResume calls this again.
     */
    protected void openPhotoDialog(int key) {
        permissionKey = key;
        if (doWeHaveProperPermissions(true)) {
            ArrayList<String> options = new ArrayList<>();
            options.add(getString(R.string.take_picture));
            options.add(getString(R.string.open_gallery));
            // The extra options exist only when that label already has a file. Their positions, 2
            // and 3, are the indices that optionClicked checks.
            if ((key == ID_FRONT_LABEL && frontFile != null) || (key == ID_BACK_LABEL && backFile != null)) {
                options.add(getString(R.string.show_full_size));
                options.add(getString(R.string.edit_photo));
            }

            // The key is passed back to optionClicked, so one dialog class serves both labels.
            MultipleChoiceDialog fragment = MultipleChoiceDialog.newInstance(key, getString(key == ID_FRONT_LABEL ? R.string.front_label : R.string.back_label), options);
            fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
        }
    }

    /**
     * The request code is the label key from permissionKey. All three requested permissions must
     * be granted. The result is only recorded in a flag, and onResume then shows the photo dialog
     * or the denial message, so no dialog fragment is shown from inside this callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // camera
        switch (requestCode) {
            case ID_FRONT_LABEL:
                // Entries 0 to 2 of grantResults follow the order of the request in
                // doWeHaveProperPermissions: camera, write storage, read storage.
                if ((grantResults.length == 3) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED) & (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    openPhotoDialogFront = true;
                } else {
                    showPermissionDeniedMessage = true;
                    Log.e(getClass().getSimpleName(), "Denied.");
                }
                break;
            // Same check as the front label, but sets the back flag.
            case ID_BACK_LABEL:
                if ((grantResults.length == 3) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED) & (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    openPhotoDialogBack = true;
                } else {
                    showPermissionDeniedMessage = true;
                    Log.e(getClass().getSimpleName(), "Denied.");
                }
        }
    }

    /**
     * Shown from onResume after a denial. ID_POST_DENIAL is the key ConfirmationDialog reports for
     * this dialog.
     */
    public void showPermissionDeniedMessage() {
        ConfirmationDialog fragment = ConfirmationDialog.newInstance(ID_POST_DENIAL, getString(R.string.android_camera_allow_fail), getString(R.string.settings));
        fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
    }

    /**
     * The camera writes to a temp file exposed through a FileProvider with authority
     * "<package>.provider". The request code is the label key, so onActivityResult can tell front
     * from back. If the temp file cannot be created, the IOException is caught and no camera is
     * launched.
     */
    private void dispatchTakePictureIntent(int key) {
        File photoFile = null;
        try {
            if (key == ID_FRONT_LABEL) {
                // The temp file is held aside while the camera runs and becomes frontFile only
                // after RESULT_OK, which also opens the edit dialog.
                photoFile = ImageTools.getTempMediaFile(true);
                pendingPhotoFile = photoFile;
            } else if (key == ID_BACK_LABEL) {
                photoFile = ImageTools.getTempMediaFile(true);
                pendingPhotoFile = photoFile;
            }
            // A content Uri from FileProvider is passed instead of a raw file path, so the camera
            // app is given access to this app's temp file.
            Uri fileUri = FileProvider.getUriForFile(getActivity(), WineRing.getAppContext().getPackageName() + ".provider", photoFile);

            Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(pictureIntent, key);
        } catch (IOException ex) {
            // Error occurred while creating the File
        }
    }

    /**
     * Opens an image picker. The request code is one of the gallery ids, and onActivityResult
     * turns the returned Uri into a file path.
     */
    private void dispatchGetPhotoIntent(int key) {
        Intent getIntent = new Intent(Intent.ACTION_PICK);
        getIntent.setType("image/*");
        startActivityForResult(getIntent, key);
    }

    /**
     * Below Android M, permissions are granted at install, so this returns true. From M on, all
     * three permissions must be held. When any is missing it returns false, and when asked it
     * shows a rationale dialog or a system request. Either way openPhotoDialog stops, and the
     * dialog is reopened later through the granted flag.
     */
    private boolean doWeHaveProperPermissions(boolean askIfNotHave) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (askIfNotHave) {
                    // The rationale check looks only at the camera permission, even though storage
                    // permissions can also be missing.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        ConfirmationDialog fragment = ConfirmationDialog.newInstance(ID_PERMISSION, getString(R.string.android_camera_explanation), getString(R.string.allow));
                        fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
                    } else {
                        // This order sets the index meaning of grantResults checked in
                        // onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissionKey);
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Acts on the deferred flags from permission and activity results. Each flag is reset before
     * its action, so a second resume does not repeat it. The front flags are handled before the
     * back flags.
     */
    @Override
    public void onResume() {
        super.onResume();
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
        // A new photo from the camera or gallery opens the editor with newImage true. The label
        // button is only updated once editing finishes in imageEdited.
        if (openEditDialogFront) {
            openEditDialogFront = false;
            editImage(ID_FRONT_LABEL, true);
        }
        if (openEditDialogBack) {
            openEditDialogBack = false;
            editImage(ID_BACK_LABEL, true);
        }
        // Listeners are registered after the dialogs above are opened. Doing it on every resume
        // matches onPause removing them.
        setupOnClickListeners();
    }

    /**
     * Sends every price size each time, not just the edited one. Each visible slot adds
     * price_<size> with its value, and sizes left unused are sent with "". Example: slot 1 set to
     * Glass with 12 and slot 2 set to Bottle with 48 send price_glass=12 and price_bottle=48, then
     * price_taste, price_half_bottle, price_carafe and price_large_format, all empty.
     */
    public void updatePriceParameters() {
        JsonArray parameters = new JsonArray();

        ArrayList<String> prices_remaining = new ArrayList<>();
        prices_remaining.add("taste");
        prices_remaining.add("glass");
        prices_remaining.add("half_bottle");
        prices_remaining.add("bottle");
        prices_remaining.add("carafe");
        prices_remaining.add("large_format");

        if (priceStack1.getVisibility() == View.VISIBLE) {
            JsonObject in = new JsonObject();
            in.addProperty("key", "price_" + getKeyFromTranslation(priceSizeButton1.getText()));
            in.addProperty("value", priceField1.getText());
            parameters.add(in);
            // ArrayList.remove(Object) removes the first matching size, so each size in use is
            // dropped from the list of blanks once.
            prices_remaining.remove(getKeyFromTranslation(priceSizeButton1.getText()));
        }
        if (priceStack2.getVisibility() == View.VISIBLE) {
            JsonObject in = new JsonObject();
            in.addProperty("key", "price_" + getKeyFromTranslation(priceSizeButton2.getText()));
            in.addProperty("value", priceField2.getText());
            parameters.add(in);
            prices_remaining.remove(getKeyFromTranslation(priceSizeButton2.getText()));
        }
        if (priceStack3.getVisibility() == View.VISIBLE) {
            JsonObject in = new JsonObject();
            in.addProperty("key", "price_" + getKeyFromTranslation(priceSizeButton3.getText()));
            in.addProperty("value", priceField3.getText());
            parameters.add(in);
            prices_remaining.remove(getKeyFromTranslation(priceSizeButton3.getText()));
        }

        if (priceStack4.getVisibility() == View.VISIBLE) {
            JsonObject in = new JsonObject();
            in.addProperty("key", "price_" + getKeyFromTranslation(priceSizeButton4.getText()));
            in.addProperty("value", priceField4.getText());
            parameters.add(in);
            prices_remaining.remove(getKeyFromTranslation(priceSizeButton4.getText()));
        }
        if (priceStack5.getVisibility() == View.VISIBLE) {
            JsonObject in = new JsonObject();
            in.addProperty("key", "price_" + getKeyFromTranslation(priceSizeButton5.getText()));
            in.addProperty("value", priceField5.getText());
            parameters.add(in);
            prices_remaining.remove(getKeyFromTranslation(priceSizeButton5.getText()));
        }
        if (priceStack6.getVisibility() == View.VISIBLE) {
            JsonObject in = new JsonObject();
            in.addProperty("key", "price_" + getKeyFromTranslation(priceSizeButton6.getText()));
            in.addProperty("value", priceField6.getText());
            parameters.add(in);
            prices_remaining.remove(getKeyFromTranslation(priceSizeButton6.getText()));
        }

        // Whatever sizes remain are sent as empty values, so every one of the six price keys
        // appears in the array.
        for (String key : prices_remaining) {
            JsonObject in = new JsonObject();
            in.addProperty("key", "price_" + key);
            in.addProperty("value", "");
            parameters.add(in);
        }

        presenter.updateImportRowParametersInBackground(parameters);
    }

    /**
     * Matches a button's displayed text against the translated size names, ignoring case, and
     * returns the internal key; "BOTTLE" against "Bottle" returns "bottle". Any text matching none
     * of the first five, including null, falls through to "large_format".
     */
    public String getKeyFromTranslation(String translatedString) {
        if (WineRing.getAppContext().getString(R.string.taste).equalsIgnoreCase(translatedString))
            return "taste";
        else if (WineRing.getAppContext().getString(R.string.glass).equalsIgnoreCase(translatedString))
            return "glass";
        else if (WineRing.getAppContext().getString(R.string.half_bottle).equalsIgnoreCase(translatedString))
            return "half_bottle";
        else if (WineRing.getAppContext().getString(R.string.bottle).equalsIgnoreCase(translatedString))
            return "bottle";
        else if (WineRing.getAppContext().getString(R.string.carafe).equalsIgnoreCase(translatedString))
            return "carafe";
        else
            return "large_format";
    }

    /**
     * Works like updatePriceParameters, but over the three quantity sizes with the "count_"
     * prefix. For example, one visible slot showing Bottle with 6 sends count_bottle=6,
     * count_half_bottle empty and count_large_format empty.
     */
    public void updateCountParameters() {
        JsonArray parameters = new JsonArray();

        ArrayList<String> prices_remaining = new ArrayList<>();
        prices_remaining.add("half_bottle");
        prices_remaining.add("bottle");
        prices_remaining.add("large_format");

        if (countStack1.getVisibility() == View.VISIBLE) {
            JsonObject in = new JsonObject();
            in.addProperty("key", "count_" + getKeyFromTranslation(countSizeButton1.getText()));
            in.addProperty("value", countField1.getText());
            parameters.add(in);
            prices_remaining.remove(getKeyFromTranslation(countSizeButton1.getText()));
        }
        if (countStack2.getVisibility() == View.VISIBLE) {
            JsonObject in = new JsonObject();
            in.addProperty("key", "count_" + getKeyFromTranslation(countSizeButton2.getText()));
            in.addProperty("value", countField2.getText());
            parameters.add(in);
            prices_remaining.remove(getKeyFromTranslation(countSizeButton2.getText()));
        }
        if (countStack3.getVisibility() == View.VISIBLE) {
            JsonObject in = new JsonObject();
            in.addProperty("key", "count_" + getKeyFromTranslation(countSizeButton3.getText()));
            in.addProperty("value", countField3.getText());
            parameters.add(in);
            prices_remaining.remove(getKeyFromTranslation(countSizeButton3.getText()));
        }

        for (String key : prices_remaining) {
            JsonObject in = new JsonObject();
            in.addProperty("key", "count_" + key);
            in.addProperty("value", "");
            parameters.add(in);
        }

        presenter.updateImportRowParametersInBackground(parameters);
    }

    /**
     * Works like updateCountParameters with the "bin_" prefix. Bin values are sent as typed, with
     * no numeric parsing.
     */
    public void updateBinParameters() {
        JsonArray parameters = new JsonArray();

        ArrayList<String> prices_remaining = new ArrayList<>();
        prices_remaining.add("half_bottle");
        prices_remaining.add("bottle");
        prices_remaining.add("large_format");

        if (binStack1.getVisibility() == View.VISIBLE) {
            JsonObject in = new JsonObject();
            in.addProperty("key", "bin_" + getKeyFromTranslation(binSizeButton1.getText()));
            in.addProperty("value", binField1.getText());
            parameters.add(in);
            prices_remaining.remove(getKeyFromTranslation(binSizeButton1.getText()));
        }
        if (binStack2.getVisibility() == View.VISIBLE) {
            JsonObject in = new JsonObject();
            in.addProperty("key", "bin_" + getKeyFromTranslation(binSizeButton2.getText()));
            in.addProperty("value", binField2.getText());
            parameters.add(in);
            prices_remaining.remove(getKeyFromTranslation(binSizeButton2.getText()));
        }
        if (binStack3.getVisibility() == View.VISIBLE) {
            JsonObject in = new JsonObject();
            in.addProperty("key", "bin_" + getKeyFromTranslation(binSizeButton3.getText()));
            in.addProperty("value", binField3.getText());
            parameters.add(in);
            prices_remaining.remove(getKeyFromTranslation(binSizeButton3.getText()));
        }

        for (String key : prices_remaining) {
            JsonObject in = new JsonObject();
            in.addProperty("key", "bin_" + key);
            in.addProperty("value", "");
            parameters.add(in);
        }

        presenter.updateImportRowParametersInBackground(parameters);
    }

    /**
     * Presenter callback after the row loads, ignored if the fragment is no longer added. The
     * checks run in order: an archived row becomes read-only, a row with a wine shows that wine,
     * and otherwise the user gets the potential matches or, if there are none, the no-match
     * choices.
     */
    @Override
    public void loadImportRowDone(ImportRow row) {
        if (isAdded()) {

            updateInfo(row);
            searchView.setText("");

            if (row.isArchived()) {
                rowIsDisabled();
            } else if (row.getWine() != null) {
                wineIsNotNull(row);
            } else {
                // With no potential matches, checking the box runs onCheckedChanged, which calls
                // cancelConfirmSuccess for a row with no wine and shows the choice buttons. The
                // box is then disabled, because there is no list to return to.
                if (presenter.getPotentialMatches().size() == 0) {
                    noMatch.setChecked(true);
                    noMatch.setEnabled(false);
                    cancelButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                } else {
                    search_container.setVisibility(View.VISIBLE);

                    // Confirm and cancel stay hidden until a match is selected, since neither
                    // applies to an unselected list.
                    adapter.updateDataSet(presenter.getPotentialMatches());
                    adapter.notifyDataSetChanged();
                    cancelButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                }
            }
            // Hides the down hint for good once the page is scrolled more than 15 px. The listener
            // is registered on each load.
            sv.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (sv.getScrollY() > 15) {
                        downButton.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Shows the row's wine as a single checked PotentialMatch in the list, with the checkbox
     * relabelled as "change selection". The buttons then follow the row state: an imported row is
     * read-only, a confirmed row offers only cancel, and an unconfirmed row offers confirm and
     * cancel.
     */
    public void wineIsNotNull(ImportRow row) {
        noMatch.setText(getString(R.string.change_selection).toUpperCase());
        noMatch.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.blue));
        noMatch.setEnabled(true);
        noMatch.setDrawable(getResources().getDrawable(R.drawable.ic_x_colored));

        search_container.setVisibility(View.GONE);
        submit_info.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        ArrayList<BaseRecyclerViewItem> items = new ArrayList<>();

        // A new PotentialMatch wraps the row's wine, so the list shows it whether or not it was
        // one of the presenter's matches. Marking it checked makes onItemClick ignore taps on it.
        PotentialMatch pm = new PotentialMatch();
        pm.setWine(row.getWine());
        pm.setChecked(true);
        items.add(pm);

        adapter.updateDataSet(items);
        adapter.notifyDataSetChanged();

        if (row.isImported()) {
            rowIsDisabled();
        } else if (row.isConfirmed()) {
            confirmButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Redraws the read-only row fields and pre-fills form inputs, doing nothing if the fragment is
     * detached. A form input is only filled while it is blank, so text the user has typed survives
     * later updates of the same row.
     */
    public void updateInfo(ImportRow row) {

        if (isAdded()) {

            // A blank name hides both the label and the value. Otherwise the value is shown and
            // copied into an empty title input.
            if (Tools.isNullOrWhitespace(row.getName())) {
                wineName.setVisibility(View.GONE);
                wineNameField.setVisibility(View.GONE);
            } else {
                wineName.setVisibility(View.VISIBLE);
                wineNameField.setVisibility(View.VISIBLE);
                wineNameField.setText(row.getName());
                if (Tools.isNullOrWhitespace(titleInput.getText()))
                    titleInput.setText(row.getName());
            }

            if (Tools.isNullOrWhitespace(row.getRegion())) {
                region.setVisibility(View.GONE);
                region_field.setVisibility(View.GONE);
            } else {
                region.setVisibility(View.VISIBLE);
                region_field.setVisibility(View.VISIBLE);
                region_field.setText(row.getRegion());
                if (Tools.isNullOrWhitespace(geographyInputView.getText()))
                    geographyInputView.setText(row.getRegion());
            }

            if (Tools.isNullOrWhitespace(row.getGrape())) {
                grape.setVisibility(View.GONE);
                grape_field.setVisibility(View.GONE);
            } else {
                grape.setVisibility(View.VISIBLE);
                grape_field.setVisibility(View.VISIBLE);
                grape_field.setText(row.getGrape());
                if (Tools.isNullOrWhitespace(grapeInputView.getText()))
                    grapeInputView.setText(row.getGrape());
            }

            if (Tools.isNullOrWhitespace(row.getBrand())) {
                brand.setVisibility(View.GONE);
                brand_field.setVisibility(View.GONE);
            } else {
                brand.setVisibility(View.VISIBLE);
                brand_field.setVisibility(View.VISIBLE);
                brand_field.setText(row.getBrand());
                if (Tools.isNullOrWhitespace(brandInputView.getText()))
                    brandInputView.setText(row.getBrand());
            }

            if (Tools.isNullOrWhitespace(row.getCategory())) {
                category.setVisibility(View.GONE);
                category_field.setVisibility(View.GONE);
            } else {
                category.setVisibility(View.VISIBLE);
                category_field.setVisibility(View.VISIBLE);
                category_field.setText(row.getCategory());
            }

            if (Tools.isNullOrWhitespace(row.getCountry())) {
                country.setVisibility(View.GONE);
                country_field.setVisibility(View.GONE);
            } else {
                country.setVisibility(View.VISIBLE);
                country_field.setVisibility(View.VISIBLE);
                country_field.setText(row.getCountry());
            }

            if (Tools.isNullOrWhitespace(row.getFormat())) {
                format.setVisibility(View.GONE);
                format_field.setVisibility(View.GONE);
            } else {
                format.setVisibility(View.VISIBLE);
                format_field.setVisibility(View.VISIBLE);
                format_field.setText(row.getFormat());
            }

            if (Tools.isNullOrWhitespace(row.getImportedId())) {
                id.setVisibility(View.GONE);
                id_field.setVisibility(View.GONE);
            } else {
                id.setVisibility(View.VISIBLE);
                id_field.setVisibility(View.VISIBLE);
                id_field.setText(row.getImportedId());
            }

            if (Tools.isNullOrWhitespace(row.getOrderLineItemId())) {
                order.setVisibility(View.GONE);
                order_field.setVisibility(View.GONE);
            } else {
                order.setVisibility(View.VISIBLE);
                order_field.setVisibility(View.VISIBLE);
                order_field.setText(row.getOrderLineItemId());
            }

            if (Tools.isNullOrWhitespace(row.getSubregion())) {
                subregion.setVisibility(View.GONE);
                subregion_field.setVisibility(View.GONE);
            } else {
                subregion.setVisibility(View.VISIBLE);
                subregion_field.setVisibility(View.VISIBLE);
                subregion_field.setText(row.getSubregion());
            }

            if (Tools.isNullOrWhitespace(row.getUPC())) {
                upc.setVisibility(View.GONE);
                upc_field.setVisibility(View.GONE);
            } else {
                upc.setVisibility(View.VISIBLE);
                upc_field.setVisibility(View.VISIBLE);
                upc_field.setText(row.getUPC());
            }

            if (Tools.isNullOrWhitespace(row.getWineType())) {
                type.setVisibility(View.GONE);
                type_field.setVisibility(View.GONE);
            } else {
                type.setVisibility(View.VISIBLE);
                type_field.setVisibility(View.VISIBLE);
                type_field.setText(row.getWineType());
                // The type is copied into the button only if WineType recognises the string, so
                // the button never shows a type the type dialog does not offer.
                if (Tools.isNullOrWhitespace(wineTypeButton.getText()) && WineType.getWineTypeFromString(row.getWineType()) != null)
                    wineTypeButton.setText(row.getWineType());
            }

            // vintage
            vintageButton.setText(Tools.getVintageStringFromString(row.getYear()));

            // group
            groupButton.setShowClearButton(false);
            // The clear button stays hidden for the group. Clearing is handled by the listener set
            // in setupOnClickListeners.
            groupButton.setText(row.getGroupAssignment());

            // Old views are removed first, so repeated updates of the same row do not duplicate
            // the unmapped list.
            unmappedLL.removeAllViews();
            ArrayList<String> unmapped = row.getUnmappedDataValues();
            if (unmapped.size() > 0) {
                unmappedButton.setVisibility(View.VISIBLE);
                for (String item : unmapped) {
                    WRTextView unmappedTV = new WRTextView(getActivity());
                    unmappedTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_medium));
                    unmappedTV.setText(item);
                    unmappedTV.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.text));
                    // The margin is set after addView, because addView without explicit params is
                    // what gives the child its LinearLayout.LayoutParams to cast and change.
                    unmappedLL.addView(unmappedTV);
                    ((LinearLayout.LayoutParams) unmappedTV.getLayoutParams()).topMargin = Tools.convertDpToPixel(10);
                }
            }

            // price
            LinkedHashMap<String, String> prices = row.getPrices();
            // The prices map is a LinkedHashMap, so keys come in the row's own order. The nth key
            // fills price slot n, and the slot button shows that key as its size. At most six
            // entries are shown.
            Iterator<String> i = prices.keySet().iterator();

            // Each slot is set up only if the previous one was, so slots always fill in order from
            // 1. Slots past the number of keys are not touched here and keep their current
            // visibility.
            if (i.hasNext()) {
                String priceSize1 = i.next();
                priceField1.setText(prices.get(priceSize1));
                // Save on any price field sends all price slots through updatePriceParameters, not
                // just this one.
                priceField1.setListener(new WRInputViewSave.WRInputViewSaveListener() {
                    @Override
                    public void savePressed() {
                        updatePriceParameters();
                    }
                });
                priceSizeButton1.setShowClearButton(false);
                priceSizeButton1.setText(priceSize1);
                priceSizeButton1.setListener(new WRButtonView.WRButtonViewListener() {
                    @Override
                    public void buttonWasSelected() {
                        // The dialog offers the six sizes minus those shown on any of the six
                        // buttons, this one included. With Glass and Bottle in use it offers
                        // Taste, Half bottle, Carafe and Large format. Removing text no button
                        // shows does nothing.
                        ArrayList<String> options = new ArrayList<>();
                        options.add(getString(R.string.taste));
                        options.add(getString(R.string.glass));
                        options.add(getString(R.string.half_bottle));
                        options.add(getString(R.string.bottle));
                        options.add(getString(R.string.carafe));
                        options.add(getString(R.string.large_format));
                        options.remove(priceSizeButton1.getText());
                        options.remove(priceSizeButton2.getText());
                        options.remove(priceSizeButton3.getText());
                        options.remove(priceSizeButton4.getText());
                        options.remove(priceSizeButton5.getText());
                        options.remove(priceSizeButton6.getText());
                        // When every size is already in use there is nothing to offer, so no
                        // dialog opens.
                        if (options.size() == 0) return;
                        SelectItemDialog fragment = SelectItemDialog.newInstance(priceSizeButton1.getText(), options, new SelectItemDialog.SelectItemDialogListener() {
                            @Override
                            public void itemSelected(Parcelable object, String value) {
                                // The new size is shown first, because updatePriceParameters reads
                                // the button text to build the keys.
                                priceSizeButton1.setText(value);
                                updatePriceParameters();
                            }
                        });
                        fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
                    }

                    @Override
                    public void buttonWasCleared() {

                    }
                });
                priceStack1.setVisibility(View.VISIBLE);
                // Slot 2 follows the same pattern as slot 1 and is only reached when the price map
                // has a second key.
                if (i.hasNext()) {
                    String priceSize2 = i.next();
                    priceField2.setText(prices.get(priceSize2));
                    priceField2.setListener(new WRInputViewSave.WRInputViewSaveListener() {
                        @Override
                        public void savePressed() {
                            updatePriceParameters();
                        }
                    });
                    priceSizeButton2.setShowClearButton(false);
                    priceSizeButton2.setText(priceSize2);
                    priceSizeButton2.setListener(new WRButtonView.WRButtonViewListener() {
                        @Override
                        public void buttonWasSelected() {
                            ArrayList<String> options = new ArrayList<>();
                            options.add(getString(R.string.taste));
                            options.add(getString(R.string.glass));
                            options.add(getString(R.string.half_bottle));
                            options.add(getString(R.string.bottle));
                            options.add(getString(R.string.carafe));
                            options.add(getString(R.string.large_format));
                            options.remove(priceSizeButton1.getText());
                            options.remove(priceSizeButton2.getText());
                            options.remove(priceSizeButton3.getText());
                            options.remove(priceSizeButton4.getText());
                            options.remove(priceSizeButton5.getText());
                            options.remove(priceSizeButton6.getText());
                            if (options.size() == 0) return;
                            SelectItemDialog fragment = SelectItemDialog.newInstance(priceSizeButton2.getText(), options, new SelectItemDialog.SelectItemDialogListener() {
                                @Override
                                public void itemSelected(Parcelable object, String value) {
                                    priceSizeButton2.setText(value);
                                    updatePriceParameters();
                                }
                            });
                            fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
                        }

                        @Override
                        public void buttonWasCleared() {

                        }
                    });
                    priceStack2.setVisibility(View.VISIBLE);
                    // Slot 3 repeats the same setup for the third price key.
                    if (i.hasNext()) {
                        String priceSize3 = i.next();
                        priceField3.setText(prices.get(priceSize3));
                        priceField3.setListener(new WRInputViewSave.WRInputViewSaveListener() {
                            @Override
                            public void savePressed() {
                                updatePriceParameters();
                            }
                        });
                        priceSizeButton3.setShowClearButton(false);
                        priceSizeButton3.setText(priceSize3);
                        priceSizeButton3.setListener(new WRButtonView.WRButtonViewListener() {
                            @Override
                            public void buttonWasSelected() {
                                ArrayList<String> options = new ArrayList<>();
                                options.add(getString(R.string.taste));
                                options.add(getString(R.string.glass));
                                options.add(getString(R.string.half_bottle));
                                options.add(getString(R.string.bottle));
                                options.add(getString(R.string.carafe));
                                options.add(getString(R.string.large_format));
                                options.remove(priceSizeButton1.getText());
                                options.remove(priceSizeButton2.getText());
                                options.remove(priceSizeButton3.getText());
                                options.remove(priceSizeButton4.getText());
                                options.remove(priceSizeButton5.getText());
                                options.remove(priceSizeButton6.getText());
                                if (options.size() == 0) return;
                                SelectItemDialog fragment = SelectItemDialog.newInstance(priceSizeButton3.getText(), options, new SelectItemDialog.SelectItemDialogListener() {
                                    @Override
                                    public void itemSelected(Parcelable object, String value) {
                                        priceSizeButton3.setText(value);
                                        updatePriceParameters();
                                    }
                                });
                                fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
                            }

                            @Override
                            public void buttonWasCleared() {

                            }
                        });
                        priceStack3.setVisibility(View.VISIBLE);
                        // Slot 4 is filled only when the row has at least four price keys.
                        if (i.hasNext()) {
                            String priceSize4 = i.next();
                            priceField4.setText(prices.get(priceSize4));
                            priceField4.setListener(new WRInputViewSave.WRInputViewSaveListener() {
                                @Override
                                public void savePressed() {
                                    updatePriceParameters();
                                }
                            });
                            priceSizeButton4.setShowClearButton(false);
                            priceSizeButton4.setText(priceSize4);
                            priceSizeButton4.setListener(new WRButtonView.WRButtonViewListener() {
                                @Override
                                public void buttonWasSelected() {
                                    ArrayList<String> options = new ArrayList<>();
                                    options.add(getString(R.string.taste));
                                    options.add(getString(R.string.glass));
                                    options.add(getString(R.string.half_bottle));
                                    options.add(getString(R.string.bottle));
                                    options.add(getString(R.string.carafe));
                                    options.add(getString(R.string.large_format));
                                    options.remove(priceSizeButton1.getText());
                                    options.remove(priceSizeButton2.getText());
                                    options.remove(priceSizeButton3.getText());
                                    options.remove(priceSizeButton4.getText());
                                    options.remove(priceSizeButton5.getText());
                                    options.remove(priceSizeButton6.getText());
                                    if (options.size() == 0) return;
                                    SelectItemDialog fragment = SelectItemDialog.newInstance(priceSizeButton4.getText(), options, new SelectItemDialog.SelectItemDialogListener() {
                                        @Override
                                        public void itemSelected(Parcelable object, String value) {
                                            priceSizeButton4.setText(value);
                                            updatePriceParameters();
                                        }
                                    });
                                    fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
                                }

                                @Override
                                public void buttonWasCleared() {

                                }
                            });
                            priceStack4.setVisibility(View.VISIBLE);
                            // Slot 5 repeats the pattern for the fifth key.
                            if (i.hasNext()) {
                                String priceSize5 = i.next();
                                priceField5.setText(prices.get(priceSize5));
                                priceField5.setListener(new WRInputViewSave.WRInputViewSaveListener() {
                                    @Override
                                    public void savePressed() {
                                        updatePriceParameters();
                                    }
                                });
                                priceSizeButton5.setShowClearButton(false);
                                priceSizeButton5.setText(priceSize5);
                                priceSizeButton5.setListener(new WRButtonView.WRButtonViewListener() {
                                    @Override
                                    public void buttonWasSelected() {
                                        ArrayList<String> options = new ArrayList<>();
                                        options.add(getString(R.string.taste));
                                        options.add(getString(R.string.glass));
                                        options.add(getString(R.string.half_bottle));
                                        options.add(getString(R.string.bottle));
                                        options.add(getString(R.string.carafe));
                                        options.add(getString(R.string.large_format));
                                        options.remove(priceSizeButton1.getText());
                                        options.remove(priceSizeButton2.getText());
                                        options.remove(priceSizeButton3.getText());
                                        options.remove(priceSizeButton4.getText());
                                        options.remove(priceSizeButton5.getText());
                                        options.remove(priceSizeButton6.getText());
                                        if (options.size() == 0) return;
                                        SelectItemDialog fragment = SelectItemDialog.newInstance(priceSizeButton5.getText(), options, new SelectItemDialog.SelectItemDialogListener() {
                                            @Override
                                            public void itemSelected(Parcelable object, String value) {
                                                priceSizeButton5.setText(value);
                                                updatePriceParameters();
                                            }
                                        });
                                        fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
                                    }

                                    @Override
                                    public void buttonWasCleared() {

                                    }
                                });
                                priceStack5.setVisibility(View.VISIBLE);
                                // Slot 6 is the last one, and any keys after the sixth are not
                                // shown.
                                if (i.hasNext()) {
                                    String priceSize6 = i.next();
                                    priceField6.setText(prices.get(priceSize6));
                                    priceField6.setListener(new WRInputViewSave.WRInputViewSaveListener() {
                                        @Override
                                        public void savePressed() {
                                            updatePriceParameters();
                                        }
                                    });
                                    priceSizeButton6.setShowClearButton(false);
                                    priceSizeButton6.setText(priceSize6);
                                    priceSizeButton6.setListener(new WRButtonView.WRButtonViewListener() {
                                        @Override
                                        public void buttonWasSelected() {
                                            ArrayList<String> options = new ArrayList<>();
                                            options.add(getString(R.string.taste));
                                            options.add(getString(R.string.glass));
                                            options.add(getString(R.string.half_bottle));
                                            options.add(getString(R.string.bottle));
                                            options.add(getString(R.string.carafe));
                                            options.add(getString(R.string.large_format));
                                            options.remove(priceSizeButton1.getText());
                                            options.remove(priceSizeButton2.getText());
                                            options.remove(priceSizeButton3.getText());
                                            options.remove(priceSizeButton4.getText());
                                            options.remove(priceSizeButton5.getText());
                                            options.remove(priceSizeButton6.getText());
                                            if (options.size() == 0) return;
                                            SelectItemDialog fragment = SelectItemDialog.newInstance(priceSizeButton6.getText(), options, new SelectItemDialog.SelectItemDialogListener() {
                                                @Override
                                                public void itemSelected(Parcelable object, String value) {
                                                    priceSizeButton6.setText(value);
                                                    updatePriceParameters();
                                                }
                                            });
                                            fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
                                        }

                                        @Override
                                        public void buttonWasCleared() {

                                        }
                                    });
                                    priceStack6.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    }
                }
            }

            // count
            LinkedHashMap<String, String> counts = row.getQuantities();
            // The nth quantity key fills count slot n, up to three.
            Iterator<String> j = counts.keySet().iterator();

            // Quantity slots follow the price pattern, but offer only half bottle, bottle and
            // large format. With all three in use, a size button opens no dialog.
            if (j.hasNext()) {
                String countSize1 = j.next();
                countField1.setText(counts.get(countSize1));
                countField1.setListener(new WRInputViewSave.WRInputViewSaveListener() {
                    @Override
                    public void savePressed() {
                        updateCountParameters();
                    }
                });
                countSizeButton1.setShowClearButton(false);
                countSizeButton1.setText(countSize1);
                countSizeButton1.setListener(new WRButtonView.WRButtonViewListener() {
                    @Override
                    public void buttonWasSelected() {
                        ArrayList<String> options = new ArrayList<>();
                        options.add(getString(R.string.half_bottle));
                        options.add(getString(R.string.bottle));
                        options.add(getString(R.string.large_format));
                        // Removing the sizes shown on all three count buttons means, for example,
                        // that with Bottle in slot 1 and nothing else shown, slot 1's dialog
                        // offers Half bottle and Large format.
                        options.remove(countSizeButton1.getText());
                        options.remove(countSizeButton2.getText());
                        options.remove(countSizeButton3.getText());
                        if (options.size() == 0) return;
                        SelectItemDialog fragment = SelectItemDialog.newInstance(countSizeButton1.getText(), options, new SelectItemDialog.SelectItemDialogListener() {
                            @Override
                            public void itemSelected(Parcelable object, String value) {
                                countSizeButton1.setText(value);
                                updateCountParameters();
                            }
                        });
                        fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
                    }

                    @Override
                    public void buttonWasCleared() {

                    }
                });
                countStack1.setVisibility(View.VISIBLE);
                // Slot 2 follows the slot 1 setup and sends through updateCountParameters.
                if (j.hasNext()) {
                    String countSize2 = j.next();
                    countField2.setText(counts.get(countSize2));
                    countField2.setListener(new WRInputViewSave.WRInputViewSaveListener() {
                        @Override
                        public void savePressed() {
                            updateCountParameters();
                        }
                    });
                    countSizeButton2.setShowClearButton(false);
                    countSizeButton2.setText(countSize2);
                    countSizeButton2.setListener(new WRButtonView.WRButtonViewListener() {
                        @Override
                        public void buttonWasSelected() {
                            ArrayList<String> options = new ArrayList<>();
                            options.add(getString(R.string.half_bottle));
                            options.add(getString(R.string.bottle));
                            options.add(getString(R.string.large_format));
                            options.remove(countSizeButton1.getText());
                            options.remove(countSizeButton2.getText());
                            options.remove(countSizeButton3.getText());
                            if (options.size() == 0) return;
                            SelectItemDialog fragment = SelectItemDialog.newInstance(countSizeButton2.getText(), options, new SelectItemDialog.SelectItemDialogListener() {
                                @Override
                                public void itemSelected(Parcelable object, String value) {
                                    countSizeButton2.setText(value);
                                    updateCountParameters();
                                }
                            });
                            fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
                        }

                        @Override
                        public void buttonWasCleared() {

                        }
                    });
                    countStack2.setVisibility(View.VISIBLE);
                    // Slot 3 is the last count slot, and any further quantity keys are not shown.
                    if (j.hasNext()) {
                        String countSize3 = j.next();
                        countField3.setText(counts.get(countSize3));
                        countField3.setListener(new WRInputViewSave.WRInputViewSaveListener() {
                            @Override
                            public void savePressed() {
                                updateCountParameters();
                            }
                        });
                        countSizeButton3.setShowClearButton(false);
                        countSizeButton3.setText(countSize3);
                        countSizeButton3.setListener(new WRButtonView.WRButtonViewListener() {
                            @Override
                            public void buttonWasSelected() {
                                ArrayList<String> options = new ArrayList<>();
                                options.add(getString(R.string.half_bottle));
                                options.add(getString(R.string.bottle));
                                options.add(getString(R.string.large_format));
                                options.remove(countSizeButton1.getText());
                                options.remove(countSizeButton2.getText());
                                options.remove(countSizeButton3.getText());
                                if (options.size() == 0) return;
                                SelectItemDialog fragment = SelectItemDialog.newInstance(countSizeButton3.getText(), options, new SelectItemDialog.SelectItemDialogListener() {
                                    @Override
                                    public void itemSelected(Parcelable object, String value) {
                                        countSizeButton3.setText(value);
                                        updateCountParameters();
                                    }
                                });
                                fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
                            }

                            @Override
                            public void buttonWasCleared() {

                            }
                        });
                        countStack3.setVisibility(View.VISIBLE);
                    }
                }
            }

            // bin location
            LinkedHashMap<String, String> bins = row.getBins();
            // The nth bin key fills bin slot n, up to three, using the same three sizes as the
            // counts.
            Iterator<String> k = bins.keySet().iterator();

            if (k.hasNext()) {
                String binSize1 = k.next();
                binField1.setText(bins.get(binSize1));
                binField1.setListener(new WRInputViewSave.WRInputViewSaveListener() {
                    @Override
                    public void savePressed() {
                        updateBinParameters();
                    }
                });
                binSizeButton1.setShowClearButton(false);
                binSizeButton1.setText(binSize1);
                binSizeButton1.setListener(new WRButtonView.WRButtonViewListener() {
                    @Override
                    public void buttonWasSelected() {
                        ArrayList<String> options = new ArrayList<>();
                        options.add(getString(R.string.half_bottle));
                        options.add(getString(R.string.bottle));
                        options.add(getString(R.string.large_format));
                        // Sizes already shown on any bin button are removed, so no two bin slots
                        // can be switched to the same size through this dialog.
                        options.remove(binSizeButton1.getText());
                        options.remove(binSizeButton2.getText());
                        options.remove(binSizeButton3.getText());
                        if (options.size() == 0) return;
                        SelectItemDialog fragment = SelectItemDialog.newInstance(binSizeButton1.getText(), options, new SelectItemDialog.SelectItemDialogListener() {
                            @Override
                            public void itemSelected(Parcelable object, String value) {
                                binSizeButton1.setText(value);
                                updateBinParameters();
                            }
                        });
                        fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
                    }

                    @Override
                    public void buttonWasCleared() {

                    }
                });
                binStack1.setVisibility(View.VISIBLE);
                // Slot 2 follows the slot 1 setup and sends through updateBinParameters.
                if (k.hasNext()) {
                    String binSize2 = k.next();
                    binField2.setText(bins.get(binSize2));
                    binField2.setListener(new WRInputViewSave.WRInputViewSaveListener() {
                        @Override
                        public void savePressed() {
                            updateBinParameters();
                        }
                    });
                    binSizeButton2.setShowClearButton(false);
                    binSizeButton2.setText(binSize2);
                    binSizeButton2.setListener(new WRButtonView.WRButtonViewListener() {
                        @Override
                        public void buttonWasSelected() {
                            ArrayList<String> options = new ArrayList<>();
                            options.add(getString(R.string.half_bottle));
                            options.add(getString(R.string.bottle));
                            options.add(getString(R.string.large_format));
                            options.remove(binSizeButton1.getText());
                            options.remove(binSizeButton2.getText());
                            options.remove(binSizeButton3.getText());
                            if (options.size() == 0) return;
                            SelectItemDialog fragment = SelectItemDialog.newInstance(binSizeButton2.getText(), options, new SelectItemDialog.SelectItemDialogListener() {
                                @Override
                                public void itemSelected(Parcelable object, String value) {
                                    binSizeButton2.setText(value);
                                    updateBinParameters();
                                }
                            });
                            fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
                        }

                        @Override
                        public void buttonWasCleared() {

                        }
                    });
                    binStack2.setVisibility(View.VISIBLE);
                    // Slot 3 is the last bin slot.
                    if (k.hasNext()) {
                        String binSize3 = k.next();
                        binField3.setText(bins.get(binSize3));
                        binField3.setListener(new WRInputViewSave.WRInputViewSaveListener() {
                            @Override
                            public void savePressed() {
                                updateBinParameters();
                            }
                        });
                        binSizeButton3.setShowClearButton(false);
                        binSizeButton3.setText(binSize3);
                        binSizeButton3.setListener(new WRButtonView.WRButtonViewListener() {
                            @Override
                            public void buttonWasSelected() {
                                ArrayList<String> options = new ArrayList<>();
                                options.add(getString(R.string.half_bottle));
                                options.add(getString(R.string.bottle));
                                options.add(getString(R.string.large_format));
                                options.remove(binSizeButton1.getText());
                                options.remove(binSizeButton2.getText());
                                options.remove(binSizeButton3.getText());
                                if (options.size() == 0) return;
                                SelectItemDialog fragment = SelectItemDialog.newInstance(binSizeButton3.getText(), options, new SelectItemDialog.SelectItemDialogListener() {
                                    @Override
                                    public void itemSelected(Parcelable object, String value) {
                                        binSizeButton3.setText(value);
                                        updateBinParameters();
                                    }
                                });
                                fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
                            }

                            @Override
                            public void buttonWasCleared() {

                            }
                        });
                        binStack3.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Removes the listeners that setupOnClickListeners adds on each resume, so they are not added
     * twice after pausing and resuming.
     */
    @Override
    public void onPause() {
        super.onPause();

        titleInput.editText().removeTextChangedListener(this);

        brandInputView.removeListener();
        grapeInputView.removeListener();
        geographyInputView.removeListener();
        wineTypeButton.removeListener();
    }

    /**
     * Opens the editor on the label's file, or does nothing if there is none. onResume passes true
     * after a new capture or pick, and the "edit photo" option passes false for an existing image.
     */
    public void editImage(int fileID, boolean newImage) {
        if (fileID == ID_FRONT_LABEL) {
            if (frontFile != null) {
                ImageEditDialog fragment = ImageEditDialog.newInstance(newImage, frontFile.getAbsolutePath());
                fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
            }
        } else if (fileID == ID_BACK_LABEL) {
            if (backFile != null) {
                ImageEditDialog fragment = ImageEditDialog.newInstance(newImage, backFile.getAbsolutePath());
                fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
            }
        }
    }

    /**
     * Finds the label by comparing paths, ignoring case. Cancelling drops the file and restores
     * the placeholder, so a photo taken and then cancelled in the editor is not used.
     */
    @Override
    public void imageEditCancelled(String imagePath) {
        if (frontFile != null && imagePath.equalsIgnoreCase(frontFile.getAbsolutePath())) {
            Tools.showImage(frontImageButton, null, Tools.convertDpToPixel(94), Tools.convertDpToPixel(125));
            frontFile = null;
        } else if (backFile != null && imagePath.equalsIgnoreCase(backFile.getAbsolutePath())) {
            Tools.showImage(backImageButton, null, Tools.convertDpToPixel(94), Tools.convertDpToPixel(125));
            backFile = null;
        }
    }

    /**
     * The edited image comes back under the same path, so the cached bitmap for that Uri is
     * evicted first. Otherwise the button could show the old picture.
     */
    @Override
    public void imageEdited(String imagePath, boolean edited) {
        if (frontFile != null && imagePath.equalsIgnoreCase(frontFile.getAbsolutePath())) {
            Fresco.getImagePipeline().evictFromMemoryCache(Uri.fromFile(new File(imagePath)));
            Tools.showImage(frontImageButton, imagePath, Tools.convertDpToPixel(94), Tools.convertDpToPixel(125));
        } else if (backFile != null && imagePath.equalsIgnoreCase(backFile.getAbsolutePath())) {
            Fresco.getImagePipeline().evictFromMemoryCache(Uri.fromFile(new File(imagePath)));
            Tools.showImage(backImageButton, imagePath, Tools.convertDpToPixel(94), Tools.convertDpToPixel(125));
        }
    }

    /**
     * The index follows the option order built in openPhotoDialog: 0 camera, 1 gallery, 2 full
     * size, 3 edit. Gallery picks use their own request codes so onActivityResult can tell them
     * apart.
     */
    @Override
    public void optionClicked(int key, Parcelable object, int index, String option) {

        if (key == ID_FRONT_LABEL) {
            if (index == 0) {
                dispatchTakePictureIntent(ID_FRONT_LABEL);
            } else if (index == 1) {
                dispatchGetPhotoIntent(ID_FRONT_LABEL_GALLERY);
            } else if (index == 2) {
                ImageDialog fragment = ImageDialog.newInstance(frontFile);
                fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
            } else if (index == 3) {
                editImage(key, false);
            }
        } else if (key == ID_BACK_LABEL) {
            if (index == 0) {
                dispatchTakePictureIntent(ID_BACK_LABEL);
            } else if (index == 1) {
                dispatchGetPhotoIntent(ID_BACK_LABEL_GALLERY);
            } else if (index == 2) {
                ImageDialog fragment = ImageDialog.newInstance(backFile);
                fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
            } else if (index == 3) {
                editImage(key, false);
            }
        }
    }

    /**
     * Results are applied only while the brand field still has focus, so a late reply after the
     * user moves on does not pop up suggestions. The form scrolls to the bottom so the list can be
     * seen.
     */
    @Override
    public void searchBrandsComplete(ArrayList<BaseRecyclerViewItem> items) {
        if (brandInputView.hasFocus()) {
            brandInputView.setItems(items);
            submit_info.fullScroll(View.FOCUS_DOWN);
            brandInputView.showItems();
        }
    }

    /**
     * Same focus check and scroll as the brand results, for the geography field.
     */
    @Override
    public void searchGeographiesComplete(ArrayList<BaseRecyclerViewItem> items) {
        if (geographyInputView.hasFocus()) {
            geographyInputView.setItems(items);
            submit_info.fullScroll(View.FOCUS_DOWN);
            geographyInputView.showItems();
        }
    }

    /**
     * Same focus check and scroll as the brand results, for the grape field.
     */
    @Override
    public void searchGrapesComplete(ArrayList<BaseRecyclerViewItem> items) {
        if (grapeInputView.hasFocus()) {
            grapeInputView.setItems(items);
            submit_info.fullScroll(View.FOCUS_DOWN);
            grapeInputView.showItems();
        }
    }

    /**
     * TextWatcher callbacks for the title input registered in setupOnClickListeners. None of the
     * three does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * When the visible page changes, the activity title is set to this row's name, but only once
     * the presenter holds a loaded row.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null) {
            if (presenter.getImportRow() != null)
                ((ImportRowActivity) getActivity()).title.setText(presenter.getImportRow().getName());
        }
    }

    /**
     * The presenter is built with the id read in getDataFromIntent and with this fragment as its
     * view.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter = new ImportRowPresenter(importRowId, this);
    }

    /**
     * Detaches the view, if a presenter was ever built, so later presenter work does not call back
     * into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null)
            presenter.detachView();
    }

    /**
     * Offers the upper-cased "nonvintage" text followed by 100 years counting down: for a current
     * year Y, the options are Y, Y-1 and so on down to Y-99. The choice comes back to this
     * fragment's itemSelected.
     */
    public void showSelectVintageDialog() {
        ArrayList<String> options = new ArrayList<>();
        options.add(getContext().getString(R.string.nonvintage).toUpperCase());
        Calendar c = new GregorianCalendar();
        int currentYear = c.get(Calendar.YEAR);
        for (int i = currentYear; i > currentYear - 100; i--) {
            options.add(String.valueOf(i));
        }

        SelectItemDialog fragment = SelectItemDialog.newInstance(vintageButton.getText().toString(), options, this);
        fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
    }

    /**
     * Shows the chosen year and saves it right away as an int under "year", using the same parser
     * the confirm button uses.
     */
    @Override
    public void itemSelected(Parcelable object, String value) {
        vintageButton.setText(value);
        JsonObject params = new JsonObject();
        params.addProperty("year", Tools.getVintageIntFromString(value));
        presenter.updateImportRowInBackground(params);
    }

    /**
     * The fragment is both the item click listener and the supplementary button listener. The
     * decoration adds vertical space between rows, sized from padding_outside.
     */
    private void setupRecyclerView() {
        adapter = new BaseAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
    }

    /**
     * Tapping an unchecked match sends its wine id as the row's wine. The list is not changed
     * here, and the checked state is redrawn from the row the presenter later reports.
     */
    @Override
    public boolean onItemClick(View view, int position) {
        IFlexible item = adapter.getItem(position);

        if (item instanceof PotentialMatch) {
            PotentialMatch pm = (PotentialMatch) item;

            if (pm.isChecked()) { // don't do anything if you have tapped the one that's already checked
                return false;
            } else {
                JsonObject params = new JsonObject();
                params.addProperty("wine_id", pm.getWine().getId());
                presenter.updateImportRowInBackground(params);
            }
        }

        // Returns false in every case.
        return false;
    }

    /**
     * Makes the row read-only. The action buttons and checkbox are hidden, and the vintage, group
     * and every price, count and bin control is disabled. The new-wine form and photo buttons are
     * not changed here.
     */
    public void rowIsDisabled() {
        confirmButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        noMatch.setVisibility(View.GONE);

        vintageButton.setEnabled(false);
        groupButton.setEnabled(false);

        priceSizeButton1.setEnabled(false);
        priceSizeButton2.setEnabled(false);
        priceSizeButton3.setEnabled(false);
        priceSizeButton4.setEnabled(false);
        priceSizeButton5.setEnabled(false);
        priceSizeButton6.setEnabled(false);
        priceField1.setEnabled(false);
        priceField2.setEnabled(false);
        priceField3.setEnabled(false);
        priceField4.setEnabled(false);
        priceField5.setEnabled(false);
        priceField6.setEnabled(false);

        countSizeButton1.setEnabled(false);
        countSizeButton2.setEnabled(false);
        countSizeButton3.setEnabled(false);
        countField1.setEnabled(false);
        countField2.setEnabled(false);
        countField3.setEnabled(false);

        binSizeButton1.setEnabled(false);
        binSizeButton2.setEnabled(false);
        binSizeButton3.setEnabled(false);
        binField1.setEnabled(false);
        binField2.setEnabled(false);
        binField3.setEnabled(false);
    }

    /**
     * Redraws from the updated row, then picks a case in order. A row that lost its confirmation
     * while shown in the confirmed list moves the pager on and resets by clicking the checkbox. A
     * row newly confirmed outside that list moves on and shows its wine. Any other row with a wine
     * shows it, and a row without one restores the match list if the checkbox was checked.
     */
    @Override
    public void updateImportRowDone(ImportRow row) {
        if (isAdded()) {
            updateInfo(row);

            if (!row.isConfirmed() && importRowType == ImportRowType.CONFIRMED) {
                ((ImportRowActivity) getActivity()).moveToNext();
                noMatch.performClick();
            } else if (row.isConfirmed() && importRowType != ImportRowType.CONFIRMED) {
                ((ImportRowActivity) getActivity()).moveToNext();
                wineIsNotNull(row);
            } else if (row.getWine() != null) {
                wineIsNotNull(row);
            } else {
                // performClick toggles the box to unchecked and fires onCheckedChanged, which
                // reloads the potential matches for a row with no wine.
                if (noMatch.isChecked()) { // change selection button and remove match
                    noMatch.performClick();
                }
            }
        }
    }

    /**
     * A match's extra button starts a search by that wine's brand. Search mode is turned off so
     * that typing filters the returned results locally instead of starting new wine searches.
     */
    @Override
    public void onSupplementaryItemClick(int buttonTag, int position) {
        IFlexible item = adapter.getItem(position);

        if (item instanceof PotentialMatch) {
            PotentialMatch pm = (PotentialMatch) item;

            adapter.setVariation(VARIATION_BRAND_SEARCH);
            searchView.setHint(getString(R.string.search_within_results));
            searchView.setText("");
            inSearchMode = false;
            noMatch.setText(getString(R.string.cancel_brand_search).toUpperCase());
            noMatch.setDrawable(getResources().getDrawable(R.drawable.ic_x_colored));
            noMatch.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.blue));
            presenter.brandSearch(pm.getWine().getBrand());
        }
    }

    /**
     * For a row that already has a wine, toggling either way clears the confirmation and the wine
     * id. For a row without one, checking shows the no-match choices and unchecking brings back
     * the potential match list and search box.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (presenter.getImportRow().getWine() != null) {
            cancelConfirm();
        } else {
            if (isChecked) {
                cancelConfirmSuccess();
            } else {
                // The shared reset runs first, then the matches are reloaded, because the reset
                // unchecks every potential match.
                alwaysHappensOnCheckedChanged();

                adapter.updateDataSet(presenter.getPotentialMatches());
                adapter.notifyDataSetChanged();

                search_container.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                wineDetailsButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                orTV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the three no-match choices and hides the list and search box.
     * adapter.notifyDataSetChanged redraws the matches after the reset has unchecked them.
     */
    public void cancelConfirmSuccess() {

        alwaysHappensOnCheckedChanged();

        noMatchLL.setVisibility(View.VISIBLE);
        wineDetailsButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        orTV.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        search_container.setVisibility(View.GONE);

        adapter.notifyDataSetChanged();
    }

    /**
     * Shared reset for both checkbox directions. It leaves search mode, restores the default list
     * variation and the plain checkbox look, hides confirm, cancel and the form, and unchecks
     * every potential match. The checkbox stays enabled only if there are potential matches to
     * return to.
     */
    public void alwaysHappensOnCheckedChanged() {
        Tools.hideKeyboard(searchView);

        inSearchMode = false;
        adapter.setVariation(0);
        searchView.setHint(getString(R.string.search_within_results));

        noMatch.setText(getString(R.string.no_match_found));
        noMatch.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.black));
        noMatch.setDrawable(getResources().getDrawable(R.drawable.selector_checkbox));
        noMatch.setEnabled(presenter.getPotentialMatches().size() > 0);

        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        submit_info.setVisibility(View.GONE);

        for (PotentialMatch pm : presenter.getPotentialMatches()) {
            pm.setChecked(false);
        }
    }

    /**
     * Replaces the list contents with items supplied by the presenter, leaving the current mode
     * and filter settings as they are.
     */
    @Override
    public void swapData(ArrayList<BaseRecyclerViewItem> items) {
        adapter.updateDataSet(items);
    }

    /**
     * Gallery picks are turned from a Uri into a file path, and camera captures take the pending
     * temp file. Both set a flag so onResume opens the editor. Results other than RESULT_OK change
     * nothing. If getRealPathFromURI throws ImageException, the assignment and flag are skipped
     * and the exception is caught, so the label keeps its previous file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == ID_FRONT_LABEL_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
                frontFile = new File(ImageTools.getRealPathFromURI(data.getData()));
                openEditDialogFront = true; // the edit dialog is opened in onResume
            } else if (requestCode == ID_BACK_LABEL_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
                backFile = new File(ImageTools.getRealPathFromURI(data.getData()));

                openEditDialogBack = true;
            } else if (requestCode == ID_FRONT_LABEL && resultCode == Activity.RESULT_OK) {
                frontFile = pendingPhotoFile;
                openEditDialogFront = true;
            } else if (requestCode == ID_BACK_LABEL && resultCode == Activity.RESULT_OK) {
                // The same pendingPhotoFile field is used for both labels. It holds whichever
                // capture was started last.
                backFile = pendingPhotoFile;
                openEditDialogBack = true;
            }
        } catch (ImageException e) {

        }
    }
}
