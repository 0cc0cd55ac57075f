/*
 * Runs a screen that creates a new collection in a channel or edits an existing one. The presenter
 * is built in onCreate from the ids in the arguments; its loadDone callback fills the form, the
 * start calendar, the end calendar and the trait rows, from the collection or from the channel
 * defaults. Four tab buttons switch which of ll1 to ll4 is visible. Picker listeners wired in
 * setupLayout write back into the fields, the calendars and traitsSelected. saveClicked validates
 * all of these, builds an APICollection and passes it, with any picked image, to the presenter,
 * whose editCollectionDone callback opens the details screen. Photo capture goes through a
 * permission check, onActivityResult and flags that onResume turns into dialogs.
 */
package com.lorlerel.manager.sections.collections.editcollection;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.APICollection;
import com.lorlerel.manager.models.APIVenue;
import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.LocationAutoComplete;
import com.lorlerel.manager.models.Trait;
import com.lorlerel.manager.models.Venue;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsActivity;
import com.lorlerel.manager.tools.ImageException;
import com.lorlerel.manager.tools.ImageTools;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRCheckBox;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.WRRemovableRL;
import com.lorlerel.manager.views.WRTextView;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.ImageDialog;
import com.lorlerel.manager.views.multiusedialogs.ImageEditDialog;
import com.lorlerel.manager.views.multiusedialogs.MultipleChoiceDialog;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Receives callbacks from three dialog kinds as well as from the presenter. The multiple-choice
 * and confirmation callbacks carry the dialog ID given at creation, which is how one handler
 * serves several dialogs.
 */
public class EditCollectionFragment extends BaseFragment implements EditCollectionMvpView, MultipleChoiceDialog.MultipleChoiceInterface, ConfirmationDialog.ConfirmInterface, ImageEditDialog.EditImageInterface {
    /**
     * Dialog IDs compared in optionClicked and affirmativeClicked. ID_LABEL marks the photo
     * options menu, ID_PERMISSION the camera rationale prompt and ID_POST_DENIAL the prompt shown
     * after permissions were refused.
     */
    private static final int ID_LABEL = 0;
    private static final int ID_PERMISSION = 1;
    private static final int ID_POST_DENIAL = 2;

    /**
     * Built in onCreate from channel_id and collection_id, so getDataFromIntent must have filled
     * those ids by then. It supplies the channel, the optional existing collection, venue creation
     * and the final save.
     */
    private EditCollectionPresenter editCollectionPresenter;

    @BindView(R.id.basic_button)
    protected RelativeLayout basicButton;
    @BindView(R.id.date_button)
    protected RelativeLayout dateButton;
    @BindView(R.id.traits_button)
    protected RelativeLayout traitsButton;
    @BindView(R.id.advanced_button)
    protected RelativeLayout advancedButton;
    @BindView(R.id.basic_text)
    protected WRTextView basic_text;
    @BindView(R.id.date_text)
    protected WRTextView date_text;
    @BindView(R.id.traits_text)
    protected WRTextView traits_text;
    @BindView(R.id.advanced_text)
    protected WRTextView advanced_text;
    @BindView(R.id.venue_button)
    protected WRButtonView venue;
    @BindView(R.id.name_input_view)
    protected WRInputView name;
    @BindView(R.id.description_input_view)
    protected WRInputView description;
    @BindView(R.id.currency_button)
    protected WRButtonView currency;
    @BindView(R.id.timezone_button)
    protected WRButtonView timezone;
    @BindView(R.id.badge_button)
    protected WRButtonView badge_method;
    @BindView(R.id.expiration_button)
    protected WRButtonView expiration;
    @BindView(R.id.published_button)
    protected WRCheckBox published;
    @BindView(R.id.private_button)
    protected WRCheckBox privateButton;
    @BindView(R.id.lbr_button)
    protected WRCheckBox lbr;
    @BindView(R.id.db_button)
    protected WRCheckBox dbButton;
    @BindView(R.id.dg_button)
    protected WRCheckBox dgButton;
    @BindView(R.id.blind_button)
    protected WRCheckBox blind;
    @BindView(R.id.dp_button)
    protected WRCheckBox dpButton;
    @BindView(R.id.dq_button)
    protected WRCheckBox dqButton;
    @BindView(R.id.start_button)
    protected WRButtonView start;
    @BindView(R.id.time_button)
    protected WRButtonView time;
    @BindView(R.id.display_time_button)
    protected WRCheckBox dtButton;
    @BindView(R.id.add_image_button)
    protected SimpleDraweeView addImageButton;
    /**
     * The four panels switched by the tab buttons; each tab handler leaves exactly one of them
     * visible. ll3 also holds one removable row per selected trait.
     */
    @BindView(R.id.ll1)
    protected View ll1;
    @BindView(R.id.ll2)
    protected View ll2;
    @BindView(R.id.ll3)
    protected LinearLayout ll3;
    @BindView(R.id.ll4)
    protected View ll4;

    /**
     * Read from the fragment arguments in getDataFromIntent under the same keys newInstance
     * writes. Both are passed to the presenter and again to the details screen after saving.
     */
    private long collection_id;
    private long channel_id;
    /**
     * The local image to upload with the collection. It is passed to the presenter on save, and
     * null means no new image; it also decides whether the edit option appears in the photo menu.
     */
    private File imageFile;
    /**
     * The temp file the camera app writes into. It is created before the capture intent is sent
     * and copied into imageFile when the capture returns RESULT_OK.
     */
    private File cameraFile;
    /**
     * Three one-shot flags set from result callbacks and consumed in onResume, which clears each
     * flag before showing the dialog it stands for, so each dialog opens at most once per flag.
     */
    private boolean openPhotoDialog;
    private boolean showPermissionDeniedMessage;
    private boolean openEditDialog;
    /**
     * Holds the start date and, when the time checkbox is on, the start time of day. calendar2
     * holds the end date. Both are formatted into API timestamps on save, and the timezone picker
     * resets the zone of both.
     */
    private Calendar calendar = Calendar.getInstance();
    private Calendar calendar2 = Calendar.getInstance();
    /**
     * Maps each timezone label shown on the timezone button, the string from
     * Tools.getTimezoneWithOffset, to its TimeZone. getSelectedTimeZone depends on this map, which
     * setupLayout fills from the fixed zone list and loadDone adds to.
     */
    private HashMap<String, TimeZone> timezoneDictionary = new HashMap<>();
    /**
     * Traits picked for the collection. loadDone assigns it, addTraitClicked caps it at three
     * entries, and each row's click listener removes its trait. On save it is turned into a set of
     * trait ids.
     */
    private ArrayList<Trait> traitsSelected;

    @OnClick(R.id.add_image_button)
    public void addImageClicked()
    {
        openPhotoDialog();
    }

    /**
     * Applies 10 dp of top and bottom padding to all four tabs. The tab handlers call this after
     * every background change, because setting a background drawable can replace a view's padding
     * with the drawable's own.
     */
    public void setTabsPadding()
    {
        int padding = Tools.convertDpToPixel(10);
        basicButton.setPadding(0, padding, 0, padding);
        dateButton.setPadding(0, padding, 0, padding);
        traitsButton.setPadding(0, padding, 0, padding);
        advancedButton.setPadding(0, padding, 0, padding);
    }

    @Override
    public void editCollectionDone(long collection_id)
    {
        // The save may complete after the fragment was detached, when getActivity would no longer
        // give a usable context, so nothing is started in that case.
        if(isAdded()) {
            Intent i = new Intent(getActivity(), ManagerCollectionDetailsActivity.class);
            //clear activities above the collection details screen
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Both ids are sent so the details screen can load the saved collection. The editor
            // activity then finishes, so back navigation does not return to the form.
            i.putExtra("collection_id", collection_id);
            i.putExtra("channel_id", channel_id);
            startActivity(i);
            getActivity().finish();
        }
    }

    @OnClick(R.id.basic_button)
    public void basicClicked()
    {
        // Does nothing when the basic panel is already showing. Otherwise its label turns white
        // and its left background becomes the "selected" drawable, while the other tabs get the
        // text colour and their "selector" drawables.
        if (ll1.getVisibility() == View.GONE)
        {
            basic_text.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            advanced_text.setTextColor(getResources().getColor(R.color.text));
            date_text.setTextColor(getResources().getColor(R.color.text));
            traits_text.setTextColor(getResources().getColor(R.color.text));
            basicButton.setBackgroundResource(R.drawable.background_option_left_selected);
            dateButton.setBackgroundResource(R.drawable.background_option_center_selector);
            traitsButton.setBackgroundResource(R.drawable.background_option_center_selector);
            advancedButton.setBackgroundResource(R.drawable.background_option_right_selector);
            setTabsPadding();
            ll1.setVisibility(View.VISIBLE);
            ll2.setVisibility(View.GONE);
            ll3.setVisibility(View.GONE);
            ll4.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.date_button)
    public void dateClicked()
    {
        // Same scheme as basicClicked, but the date tab is highlighted with the centre "selected"
        // background and only ll2 is shown.
        if (ll2.getVisibility() == View.GONE)
        {
            basic_text.setTextColor(getResources().getColor(R.color.text));
            advanced_text.setTextColor(getResources().getColor(R.color.text));
            date_text.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            traits_text.setTextColor(getResources().getColor(R.color.text));
            basicButton.setBackgroundResource(R.drawable.background_option_left_selector);
            dateButton.setBackgroundResource(R.drawable.background_option_center_selected);
            traitsButton.setBackgroundResource(R.drawable.background_option_center_selector);
            advancedButton.setBackgroundResource(R.drawable.background_option_right_selector);
            setTabsPadding();
            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.VISIBLE);
            ll3.setVisibility(View.GONE);
            ll4.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.traits_button)
    public void traitsClicked()
    {
        // Same scheme for the traits tab, which also uses the centre "selected" background, and
        // only ll3 with its trait rows is shown.
        if (ll3.getVisibility() == View.GONE)
        {
            basic_text.setTextColor(getResources().getColor(R.color.text));
            advanced_text.setTextColor(getResources().getColor(R.color.text));
            date_text.setTextColor(getResources().getColor(R.color.text));
            traits_text.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            basicButton.setBackgroundResource(R.drawable.background_option_left_selector);
            dateButton.setBackgroundResource(R.drawable.background_option_center_selector);
            traitsButton.setBackgroundResource(R.drawable.background_option_center_selected);
            advancedButton.setBackgroundResource(R.drawable.background_option_right_selector);
            setTabsPadding();
            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.GONE);
            ll3.setVisibility(View.VISIBLE);
            ll4.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.advanced_button)
    public void advancedClicked()
    {
        // Same scheme for the advanced tab, which uses the right "selected" background, and only
        // ll4 is shown.
        if(ll4.getVisibility() == View.GONE) {
            basic_text.setTextColor(getResources().getColor(R.color.text));
            advanced_text.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            date_text.setTextColor(getResources().getColor(R.color.text));
            traits_text.setTextColor(getResources().getColor(R.color.text));
            basicButton.setBackgroundResource(R.drawable.background_option_left_selector);
            dateButton.setBackgroundResource(R.drawable.background_option_center_selector);
            traitsButton.setBackgroundResource(R.drawable.background_option_center_selector);
            advancedButton.setBackgroundResource(R.drawable.background_option_right_selected);
            setTabsPadding();
            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.GONE);
            ll3.setVisibility(View.GONE);
            ll4.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.save_button)
    public void saveClicked()
    {
        // Checks run in a fixed order and stop at the first failure: name, start date, expiration
        // date, at least one trait, time when the time checkbox is on, date order, timezone,
        // currency and badge method. Only the failing field gets an error box and a snackbar
        // message.
        if (Tools.isNullOrWhitespace(name.getText()))
        {
            name.addErrorBox();
            showSnackBar(getString(R.string.name_error), true);
            return;
        }

        if(Tools.isNullOrWhitespace(start.getText())) {
            start.addErrorBox();
            showSnackBar(getString(R.string.event_date_error), true);
            return;
        }

        if(Tools.isNullOrWhitespace(expiration.getText())) {
            expiration.addErrorBox();
            showSnackBar(getString(R.string.expiration_date_error), true);
            return;
        }

        // traitsSelected is assigned only in loadDone, so saving depends on loadDone having run.
        if(traitsSelected.size() == 0) {
            showSnackBar(getString(R.string.please_select_trait), true);
            return;
        }

        if (dtButton.isChecked() && Tools.isNullOrWhitespace(time.getText()))
        {
            time.addErrorBox();
            showSnackBar(getString(R.string.time_error), true);
            return;
        }

        // Compares the two formatted timestamps as strings, not as dates. A start string greater
        // than the end string is rejected; equal strings pass.
        String formattedStartDate = Tools.convertDateToAPITimeStamp(calendar.getTime());
        String formattedEndDate = Tools.convertDateToAPITimeStamp(calendar2.getTime());
        if(formattedStartDate.compareTo(formattedEndDate) > 0) {
            expiration.addErrorBox();
            showSnackBar(getString(R.string.expiration_not_later), true);
            return;
        }

        if (Tools.isNullOrWhitespace(timezone.getText()))
        {
            timezone.addErrorBox();
            showSnackBar(getString(R.string.timezone_error), true);
            return;
        }

        if (Tools.isNullOrWhitespace(currency.getText()))
        {
            currency.addErrorBox();
            showSnackBar(getString(R.string.currency_error), true);
            return;
        }

        if (Tools.isNullOrWhitespace(badge_method.getText()))
        {
            badge_method.addErrorBox();
            showSnackBar(getString(R.string.badge_error), true);
            return;
        }

        APICollection apiCollection = new APICollection();
        apiCollection.setName(name.getText());
        apiCollection.setDisplayName(name.getText());
        apiCollection.setDescription(description.getText());
        apiCollection.setStartDate(Tools.convertDateToAPITimeStamp(calendar.getTime()));
        apiCollection.setEndDate(Tools.convertDateToAPITimeStamp(calendar2.getTime()));
        apiCollection.setDisplayTime(dtButton.isChecked());
        // The timezone ID comes from getSelectedTimeZone, so a label with no entry in
        // timezoneDictionary saves the device's default zone.
        apiCollection.setTimezone(getSelectedTimeZone().getID());
        apiCollection.setCurrency(currency.getText());
        apiCollection.setBadgeMethod(Tools.getAPIBadgeMethod(badge_method.getText()));
        apiCollection.setPublished(published.isChecked());
        // The API stores whether the collection is public, while the checkbox stores the opposite,
        // so the value is negated here and again in loadDone.
        apiCollection.setPublic(!privateButton.isChecked());
        apiCollection.setIsBlind(blind.isChecked());
        apiCollection.setDisplayPrice(dpButton.isChecked());
        apiCollection.setDisplayQuantity(dqButton.isChecked());
        apiCollection.setDisplayBin(dbButton.isChecked());
        apiCollection.setDisplayGroupHeadings(dgButton.isChecked());
        int order;
        // A new collection gets an order one above the last collection in the channel's list, for
        // example 5 when the last one has order 4, or 1 when the channel has none. An existing
        // collection keeps its order.
        if (editCollectionPresenter.getCollection() == null)
        {
            order = editCollectionPresenter.getChannel().getCollections().size() > 0 ? (editCollectionPresenter.getChannel().getCollections().get(editCollectionPresenter.getChannel().getCollections().size() - 1).getOrder() + 1) : 1;
        }
        else
        {
            order = editCollectionPresenter.getCollection().getOrder();
        }
        apiCollection.setOrder(order);
        apiCollection.setChannelId(editCollectionPresenter.getChannel().getId());
        apiCollection.setLocationBasedRecs(lbr.isChecked());

        // A HashSet is used, so trait ids that appear more than once are sent only once.
        HashSet<Long> traits = new HashSet<>();
        for(Trait t : traitsSelected) {
            traits.add(t.getId());
        }
        apiCollection.setTraits(traits);

        // The venue id is found by a case-insensitive name match against the channel's venues.
        // With no match the id is never set, and if several venues match, the last one in the list
        // wins.
        for (Venue venue : editCollectionPresenter.getChannel().getVenues())
        {
            if (venue.getName().equalsIgnoreCase(this.venue.getText()))
            {
                apiCollection.setVenueId(venue.getId());
            }
        }

        // imageFile may be null here; the presenter receives it as it is, together with the built
        // collection.
        editCollectionPresenter.editCollection(apiCollection, imageFile);
    }

    @OnClick(R.id.add_trait_button)
    public void addTraitClicked()
    {
        // At most three traits can be selected; a fourth attempt shows the limit message and opens
        // no dialog.
        if(traitsSelected.size() == 3) {
            showSnackBar(getString(R.string.trait_limit), true);
            return;
        }

        final ArrayList<String> names = new ArrayList<>();
        // Copies the channel's available traits and removes those already selected (removeAll
        // matches by equals), so the dialog lists only traits that can still be added.
        final ArrayList<Trait> traitsToShow = new ArrayList<>(editCollectionPresenter.getChannel().getAvailableCollectionTraits());
        traitsToShow.removeAll(traitsSelected);

        for(Trait t : traitsToShow) {
            names.add(t.getName());
        }

        final SelectItemDialog selectItemDialog = SelectItemDialog.newInstance(null, names, new SelectItemDialog.SelectItemDialogListener() {
            @Override
            public void itemSelected(Parcelable object, final String name) {
                // Builds one removable row for the picked name, with a top margin. Clicking the
                // row removes both the view and its bound trait, so ll3 and traitsSelected stay in
                // step.
                final WRRemovableRL t = new WRRemovableRL(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, (int) getResources().getDimension(R.dimen.padding_vertical), 0, 0);
                t.setLayoutParams(lp);
                t.setText(name);
                t.setOnClickListener((View view) ->
                {
                        WRRemovableRL removableRl = ((WRRemovableRL)view);
                        ll3.removeView(removableRl);
                        traitsSelected.remove(removableRl.getObject());
                });
                // The trait is found again by a case-insensitive name match. If two offered traits
                // share that name, both are added to traitsSelected, but the row is bound only to
                // the last one.
                for(Trait to : traitsToShow) {
                    if(to.getName().equalsIgnoreCase(name)) {
                        traitsSelected.add(to);
                        t.setObject(to);
                    }
                }
                ll3.addView(t);
            }
        });
        selectItemDialog.show(getChildFragmentManager(), selectItemDialog.getClass().getSimpleName());
    }

    @OnClick(R.id.cancel_button)
    public void cancelClicked()
    {
        getActivity().finish();
    }

    /**
     * The two ids are stored under the keys that getDataFromIntent reads back. They survive
     * fragment re-creation because they are in the arguments bundle.
     */
    public static EditCollectionFragment newInstance(long channel_id, long collection_id)
    {
        EditCollectionFragment fragment = new EditCollectionFragment();
        Bundle args = new Bundle();
        args.putLong("collection_id", collection_id);
        args.putLong("channel_id", channel_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getDataFromIntent()
    {
        super.getDataFromIntent();
        // These reads must happen before onCreate builds the presenter, because the constructor
        // takes both values.
        channel_id = getArguments().getLong("channel_id");
        collection_id = getArguments().getLong("collection_id");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        editCollectionPresenter = new EditCollectionPresenter(this, channel_id, collection_id);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Detaches this view from the presenter when the fragment is destroyed. The null check
        // covers a presenter that was never created.
        if(editCollectionPresenter != null) {
            editCollectionPresenter.detachView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_edit_collection, container, false);
    }

    protected void openPhotoDialog()
    {
        // With actOnIt true, missing permissions start the rationale or request flow instead of
        // showing the menu. A full grant later reopens this method through the flag checked in
        // onResume.
        if (doWeHaveProperPermissions(true))
        {
            // The position of each option matters: optionClicked maps index 0 to the camera, 1 to
            // the gallery, 2 to the full-size view and 3 to editing.
            ArrayList<String> options = new ArrayList<>();
            options.add(getString(R.string.take_picture));
            options.add(getString(R.string.open_gallery));
            // Editing is offered only for a new local image. The full-size view is offered either
            // for that image or, when there is no local image, for the existing collection's
            // stored image.
            if (imageFile != null)
            {
                options.add(getString(R.string.show_full_size));
                options.add(getString(R.string.edit_photo));
            }
            else if (editCollectionPresenter.getCollection() != null && editCollectionPresenter.getCollection().getImage() != null)
            {
                options.add(getString(R.string.show_full_size));
            }

            MultipleChoiceDialog dialog = MultipleChoiceDialog.newInstance(ID_LABEL, getString(R.string.wine_label), options);
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
        }
    }

    /**
     * Returns true only when camera and both storage permissions are granted, or below Android M
     * where they are granted at install. With actOnIt it either shows the rationale dialog or
     * requests all three under code 200. The answer arrives in onRequestPermissionsResult.
     */
    private boolean doWeHaveProperPermissions(boolean actOnIt)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {

                // When actOnIt is false the method only reports the result. Only the camera
                // rationale is checked; when it applies, the request is deferred until the user
                // confirms the dialog, and affirmativeClicked then sends the same three-permission
                // request.
                if (actOnIt)
                {
                    // Should we show an explanation?
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                    {

                        // Show an explanation first; the permission is requested
                        // again once the user confirms the dialog.

                        ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_PERMISSION, getString(R.string.android_camera_explanation), getString(R.string.allow));

                        dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());

                    }
                    else
                    {

                        // No explanation needed, we can request the permission.

                        requestPermissions(
                                new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
                                200);

                    }
                }
                return false;
            }
            else
            {
                // Permission has already been granted
                return true;
            }
        }
        else
        {
            //dont have to worry bout permissions
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 501 is the gallery pick. The content URI is resolved to a file path. On
        // ImageException the error is swallowed, so imageFile stays as it was and no edit dialog
        // is queued.
        if (requestCode == 501 && resultCode == Activity.RESULT_OK && data != null)
        {
            try
            {
                imageFile = new File(ImageTools.getRealPathFromURI(data.getData()));
                openEditDialog = true;
            }
            catch (ImageException e)
            {
            }
        }
        else if (requestCode == 500 && resultCode == Activity.RESULT_OK)
        {
            // No data is read for the camera, because the photo was written to the temp file that
            // was created before the intent was sent.
            imageFile = cameraFile;
            // The edit dialog is only flagged here. onResume, which runs after this result, opens
            // the image editor with justImage set to true.
            openEditDialog = true;
        }
        else if (requestCode == 502 && resultCode == Activity.RESULT_OK && data != null)
        {
            // Request code 502 returns the place chosen in LocationSearchActivity. A new venue is
            // built from its text, place id and coordinates and handed to the presenter, which
            // reports back through addVenueSuccess.
            LocationAutoComplete autoComplete = data.getParcelableExtra("location");
            APIVenue apiVenue = new APIVenue(autoComplete.getPrimaryText());
            apiVenue.setGoogleMapsId(autoComplete.getPlaceId());
            apiVenue.setLat(autoComplete.getLat());
            apiVenue.setLon(autoComplete.getLon());
            editCollectionPresenter.addVenue(apiVenue);
        }
    }

    @Override
    public void loadDone()
    {
        // An existing collection fills every field from its stored values and rebuilds one
        // removable trait row per trait. A new collection takes timezone, currency, badge method
        // and three display flags from the channel defaults, turns dgButton on and starts with no
        // traits.
        if (editCollectionPresenter.getCollection() != null)
        {
            Collection collection = editCollectionPresenter.getCollection();

            name.setText(collection.getName());
            published.setChecked(collection.isPublished());
            Tools.showImage(addImageButton, collection.getImage(), Tools.getScreenWidth() - Tools.convertDpToPixel(60), Tools.convertDpToPixel(150));
            timezone.setText(Tools.getTimezoneWithOffset(collection.getTimezone()));
            // Registers the collection's own zone under its label, so getSelectedTimeZone can
            // resolve it even when that zone is not in the fixed list built in setupLayout.
            timezoneDictionary.put(timezone.getText(), TimeZone.getTimeZone(collection.getTimezone()));
            currency.setText(collection.getCurrency());
            badge_method.setText(Tools.getDisplayBadgeMethod(collection.getBadgeMethod()));
            dpButton.setChecked(collection.isDisplayPrice());
            dqButton.setChecked(collection.isDisplayQuantity());
            dbButton.setChecked(collection.isDisplayBin());
            dgButton.setChecked(collection.isDisplayGroupHeadings());
            blind.setChecked(collection.isBlind());
            privateButton.setChecked(!collection.isPublic());
            venue.setText(collection.getVenueName());
            description.setText(collection.getDescription());
            lbr.setChecked(collection.isLocationBasedRecs());

            traitsSelected = collection.getTraits();
            for(Trait t : traitsSelected) {
                WRRemovableRL removableRL = new WRRemovableRL(getActivity());
                // Rows rebuilt here have no top margin, unlike rows added in addTraitClicked.
                // Their click listener removes both the view and the bound trait in the same way.
                removableRL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                removableRL.setText(t.getName());
                removableRL.setOnClickListener((View view) ->
                {
                    WRRemovableRL removableRl = ((WRRemovableRL)view);
                    ll3.removeView(removableRl);
                    traitsSelected.remove(removableRl.getObject());
                });
                removableRL.setObject(t);
                ll3.addView(removableRL);
            }
        }
        else
        {
            Channel channel = editCollectionPresenter.getChannel();

            timezone.setText(Tools.getTimezoneWithOffset(channel.getDefaultTimezone()));
            currency.setText(channel.getDefaultCurrency());
            badge_method.setText(Tools.getDisplayBadgeMethod(channel.getDefaultBadgeMethod()));
            dpButton.setChecked(channel.isDefaultDisplayPrice());
            dqButton.setChecked(channel.isDefaultDisplayQuantity());
            dbButton.setChecked(channel.isDefaultDisplayBin());
            dgButton.setChecked(true);
            traitsSelected = new ArrayList<>();
        }
        // A new collection keeps the current moment in calendar and only moves it to the channel's
        // default zone. An existing collection parses its stored start timestamp first and then
        // applies its own zone; setTimeZone keeps the instant and recomputes the fields.
        if (editCollectionPresenter.getCollection() == null)
        {
            calendar.setTimeZone(TimeZone.getTimeZone(editCollectionPresenter.getChannel().getDefaultTimezone()));
        }
        else
        {
            Date date = Tools.convertAPITimeStampToDate(editCollectionPresenter.getCollection().getStartDate());
            calendar.setTime(date);
            calendar.setTimeZone(TimeZone.getTimeZone(editCollectionPresenter.getCollection().getTimezone()));
        }
        start.setText(Tools.getMonthYearDay(calendar.getTime(), getSelectedTimeZone().getID()));

        if (editCollectionPresenter.getCollection() == null)
        {
            // A new collection's end date defaults to one month after the moment the form was
            // filled, for example 15 April when it was opened on 15 March.
            calendar2.add(Calendar.MONTH, 1);
            calendar2.setTimeZone(TimeZone.getTimeZone(editCollectionPresenter.getChannel().getDefaultTimezone()));
        }
        else
        {
            Date date = Tools.convertAPITimeStampToDate(editCollectionPresenter.getCollection().getEndDate());
            calendar2.setTime(date);
            calendar2.setTimeZone(TimeZone.getTimeZone(editCollectionPresenter.getCollection().getTimezone()));
        }
        // Both date labels are formatted with the zone from getSelectedTimeZone, which resolves
        // the label just put on the timezone button through timezoneDictionary.
        expiration.setText(Tools.getMonthYearDay(calendar2.getTime(), getSelectedTimeZone().getID()));

        // The time label is filled only for an existing collection with the time flag set. Setting
        // the checkbox afterwards triggers the listener from setupLayout, which shows or hides the
        // time button.
        if (editCollectionPresenter.getCollection() != null && editCollectionPresenter.getCollection().isDisplayTime())
        {
            time.setText(Tools.getTime(calendar.getTime(), editCollectionPresenter.getCollection().getTimezone()));
        }
        dtButton.setChecked(editCollectionPresenter.getCollection() != null && editCollectionPresenter.getCollection().isDisplayTime());
    }

    public TimeZone getSelectedTimeZone()
    {
        // Looks up the label on the timezone button. When the map has no entry for it, the
        // device's default zone is returned instead of null, so callers can call getID directly.
        if (timezoneDictionary.get(timezone.getText()) != null)
        {
            return timezoneDictionary.get(timezone.getText());
        }
        else
        {
            return TimeZone.getDefault();
        }
    }

    @Override
    public void setupLayout()
    {
        super.setupLayout();
        // Any touch on the scroll view hides the keyboard. Returning false leaves the event
        // unconsumed, so scrolling still works.
        getView().findViewById(R.id.sv).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Tools.hideKeyboard(getActivity());
                return false;
            }
        });

        ArrayList<TimeZone> timeZones = new ArrayList<>();
        timeZones.add(TimeZone.getTimeZone("Atlantic/Azores"));
        timeZones.add(TimeZone.getTimeZone("Atlantic/Cape_Verde"));
        timeZones.add(TimeZone.getTimeZone("Atlantic/South_Georgia"));
        timeZones.add(TimeZone.getTimeZone("America/Sao_Paulo"));
        timeZones.add(TimeZone.getTimeZone("America/Argentina/Buenos_Aires"));
        timeZones.add(TimeZone.getTimeZone("America/Godthab"));
        timeZones.add(TimeZone.getTimeZone("America/St_Johns"));
        timeZones.add(TimeZone.getTimeZone("America/Halifax"));
        timeZones.add(TimeZone.getTimeZone("America/La_Paz"));
        timeZones.add(TimeZone.getTimeZone("America/Cuiaba"));
        timeZones.add(TimeZone.getTimeZone("America/Santiago"));
        timeZones.add(TimeZone.getTimeZone("America/Bogota"));
        timeZones.add(TimeZone.getTimeZone("America/New_York"));
        timeZones.add(TimeZone.getTimeZone("America/Indiana/Indianapolis"));
        timeZones.add(TimeZone.getTimeZone("America/Costa_Rica"));
        timeZones.add(TimeZone.getTimeZone("America/Chicago"));
        timeZones.add(TimeZone.getTimeZone("America/Monterrey"));
        timeZones.add(TimeZone.getTimeZone("America/Edmonton"));
        timeZones.add(TimeZone.getTimeZone("America/Phoenix"));
        timeZones.add(TimeZone.getTimeZone("America/Chihuahua"));
        timeZones.add(TimeZone.getTimeZone("America/Denver"));
        timeZones.add(TimeZone.getTimeZone("America/Tijuana"));
        timeZones.add(TimeZone.getTimeZone("America/Anchorage"));
        timeZones.add(TimeZone.getTimeZone("Pacific/Honolulu"));
        timeZones.add(TimeZone.getTimeZone("Pacific/Apia"));
        timeZones.add(TimeZone.getTimeZone("Africa/Monrovia"));
        timeZones.add(TimeZone.getTimeZone("Europe/London"));
        timeZones.add(TimeZone.getTimeZone("Europe/Berlin"));
        timeZones.add(TimeZone.getTimeZone("Europe/Belgrade"));
        timeZones.add(TimeZone.getTimeZone("Europe/Paris"));
        timeZones.add(TimeZone.getTimeZone("Europe/Belgrade"));
        timeZones.add(TimeZone.getTimeZone("Africa/Lagos"));
        timeZones.add(TimeZone.getTimeZone("Europe/Istanbul"));
        timeZones.add(TimeZone.getTimeZone("Africa/Cairo"));
        timeZones.add(TimeZone.getTimeZone("Africa/Harare"));
        timeZones.add(TimeZone.getTimeZone("Europe/Riga"));
        timeZones.add(TimeZone.getTimeZone("Asia/Jerusalem"));
        timeZones.add(TimeZone.getTimeZone("Europe/Minsk"));
        timeZones.add(TimeZone.getTimeZone("Africa/Windhoek"));
        timeZones.add(TimeZone.getTimeZone("Asia/Baghdad"));
        timeZones.add(TimeZone.getTimeZone("Asia/Kuwait"));
        timeZones.add(TimeZone.getTimeZone("Europe/Moscow"));
        timeZones.add(TimeZone.getTimeZone("Africa/Nairobi"));
        timeZones.add(TimeZone.getTimeZone("Asia/Tehran"));
        timeZones.add(TimeZone.getTimeZone("Asia/Muscat"));
        timeZones.add(TimeZone.getTimeZone("Asia/Baku"));
        timeZones.add(TimeZone.getTimeZone("Asia/Tbilisi"));
        timeZones.add(TimeZone.getTimeZone("Asia/Yerevan"));
        timeZones.add(TimeZone.getTimeZone("Asia/Kabul"));
        timeZones.add(TimeZone.getTimeZone("Asia/Yekaterinburg"));
        timeZones.add(TimeZone.getTimeZone("Asia/Tashkent"));
        timeZones.add(TimeZone.getTimeZone("Asia/Calcutta"));
        timeZones.add(TimeZone.getTimeZone("Asia/Kathmandu"));
        timeZones.add(TimeZone.getTimeZone("Asia/Novosibirsk"));
        timeZones.add(TimeZone.getTimeZone("Asia/Almaty"));
        timeZones.add(TimeZone.getTimeZone("Asia/Colombo"));
        timeZones.add(TimeZone.getTimeZone("Asia/Rangoon"));
        timeZones.add(TimeZone.getTimeZone("Asia/Bangkok"));
        timeZones.add(TimeZone.getTimeZone("Asia/Krasnoyarsk"));
        timeZones.add(TimeZone.getTimeZone("Asia/Shanghai"));
        timeZones.add(TimeZone.getTimeZone("Asia/Irkutsk"));
        timeZones.add(TimeZone.getTimeZone("Asia/Singapore"));
        timeZones.add(TimeZone.getTimeZone("Australia/Perth"));
        timeZones.add(TimeZone.getTimeZone("Asia/Taipei"));
        timeZones.add(TimeZone.getTimeZone("Asia/Tokyo"));
        timeZones.add(TimeZone.getTimeZone("Asia/Seoul"));
        timeZones.add(TimeZone.getTimeZone("Asia/Yakutsk"));
        timeZones.add(TimeZone.getTimeZone("Australia/Adelaide"));
        timeZones.add(TimeZone.getTimeZone("Australia/Darwin"));
        timeZones.add(TimeZone.getTimeZone("Australia/Brisbane"));
        timeZones.add(TimeZone.getTimeZone("Australia/Sydney"));
        timeZones.add(TimeZone.getTimeZone("Pacific/Guam"));
        timeZones.add(TimeZone.getTimeZone("Australia/Hobart"));
        timeZones.add(TimeZone.getTimeZone("Asia/Vladivostok"));
        timeZones.add(TimeZone.getTimeZone("Pacific/Guadalcanal"));
        timeZones.add(TimeZone.getTimeZone("Pacific/Auckland"));
        timeZones.add(TimeZone.getTimeZone("Pacific/Fiji"));
        timeZones.add(TimeZone.getTimeZone("Pacific/Tongatapu"));

        // Sorting by offset fixes the order in which the labels appear in the timezone dialog.
        Tools.sortTimezonesByOffset(timeZones);

        // Several zones can produce the same offset label. The list keeps each label once, at its
        // first position, while the map put overwrites, so a shared label resolves to the last
        // zone with that label in sorted order.
        final ArrayList<String> timezones = new ArrayList<>();
        for (TimeZone tz : timeZones)
        {
            String offset = Tools.getTimezoneWithOffset(tz.getID());
            if (!timezones.contains(offset))
            {
                timezones.add(offset);
            }
            timezoneDictionary.put(offset, tz);
        }
        timezone.setListener(new WRButtonView.WRButtonViewListener()
        {
            @Override
            public void buttonWasSelected()
            {
                final SelectItemDialog selectItemDialog = SelectItemDialog.newInstance(timezone.getText(), timezones, new SelectItemDialog.SelectItemDialogListener() {
                    @Override
                    public void itemSelected(Parcelable object, String text) {
                        // Changing the zone moves both calendars to the new zone without changing
                        // their instants. The date and time labels already shown are not
                        // reformatted here.
                        timezone.setText(text);
                        calendar.setTimeZone(getSelectedTimeZone());
                        calendar2.setTimeZone(getSelectedTimeZone());
                    }
                });
                selectItemDialog.show(getChildFragmentManager(), selectItemDialog.getClass().getSimpleName());
            }

            @Override
            public void buttonWasCleared()
            {
            }
        });

        currency.setListener(new WRButtonView.WRButtonViewListener()
        {
            @Override
            public void buttonWasSelected()
            {
                // The currency list is rebuilt on every tap; the current button text is passed in
                // as the preselected item.
                final ArrayList<String> currs = getCurrencies();
                SelectItemDialog selectItemDialog = SelectItemDialog.newInstance(currency.getText(), currs, new SelectItemDialog.SelectItemDialogListener() {
                    @Override
                    public void itemSelected(Parcelable object, String text) {
                        currency.setText(text);
                    }
                });
                selectItemDialog.show(getChildFragmentManager(), selectItemDialog.getClass().getSimpleName());
            }

            @Override
            public void buttonWasCleared()
            {
            }
        });

        badge_method.setListener(new WRButtonView.WRButtonViewListener()
        {
            @Override
            public void buttonWasSelected()
            {
                // These four labels are what the button shows. Tools.getAPIBadgeMethod maps the
                // chosen label to its API value on save, and Tools.getDisplayBadgeMethod maps it
                // back in loadDone.
                ArrayList<String> methods = new ArrayList<>();
                methods.add(getString(R.string.overall_numbering));
                methods.add(getString(R.string.grouped_numbering));
                methods.add(getString(R.string.create_your_own_badge));
                methods.add(getString(R.string.none));

                SelectItemDialog selectItemDialog = SelectItemDialog.newInstance(badge_method.getText(), methods, new SelectItemDialog.SelectItemDialogListener() {
                    @Override
                    public void itemSelected(Parcelable object, String text) {
                        badge_method.setText(text);
                    }
                });
                selectItemDialog.show(getChildFragmentManager(), selectItemDialog.getClass().getSimpleName());
            }

            @Override
            public void buttonWasCleared()
            {
            }
        });

        venue.setListener(new WRButtonView.WRButtonViewListener()
        {
            @Override
            public void buttonWasSelected()
            {
                final ArrayList<String> venues = new ArrayList<>();
                for (Venue v : editCollectionPresenter.getChannel().getVenues())
                {
                    venues.add(v.getName());
                }

                // With no venues, location search opens directly. Otherwise the dialog lists the
                // channel's venues plus the extra new-venue entry passed as the last argument.
                if (venues.size() > 0)
                {
                    SelectItemDialog selectItemDialog = SelectItemDialog.newInstance(venue.getText(), venues, new SelectItemDialog.SelectItemDialogListener() {
                        @Override
                        public void itemSelected(Parcelable object, String text) {
                            // Choosing the new-venue entry opens location search only while the
                            // channel has fewer venues than its maximum. For example, with a
                            // maximum of 3 and 3 venues, the limit message is shown instead.
                            if (text.equalsIgnoreCase(getString(R.string.new_venue)))
                            {
                                if(editCollectionPresenter.getChannel().getMaxNumberOfVenues() > editCollectionPresenter.getChannel().getVenues().size()) {
                                    Intent intent = new Intent(getActivity(), LocationSearchActivity.class);
                                    startActivityForResult(intent, 502);
                                } else {
                                    showSnackBar(getString(R.string.max_venues_hit), true);
                                }
                            }
                            else
                            {
                                venue.setText(text);
                            }
                        }
                    }, getString(R.string.new_venue));
                    selectItemDialog.show(getChildFragmentManager(), selectItemDialog.getClass().getSimpleName());
                }
                else
                {
                    Intent intent = new Intent(getActivity(), LocationSearchActivity.class);
                    startActivityForResult(intent, 502);
                }
            }

            @Override
            public void buttonWasCleared()
            {
            }
        });

        start.setListener(new WRButtonView.WRButtonViewListener()
        {
            @Override
            public void buttonWasSelected()
            {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        // Only year, month and day change, so any time of day already set on
                        // calendar is kept. The month arrives zero-based, as Calendar expects.
                        calendar.set(Calendar.YEAR, y);
                        calendar.set(Calendar.MONTH, m);
                        calendar.set(Calendar.DAY_OF_MONTH, d);

                        start.setText(Tools.getMonthYearDay(calendar.getTime(), getSelectedTimeZone().getID()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }

            @Override
            public void buttonWasCleared()
            {
            }
        });

        expiration.setListener(new WRButtonView.WRButtonViewListener()
        {
            @Override
            public void buttonWasSelected()
            {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        // Same as the start picker but on calendar2. Nothing here checks the order
                        // against the start date; saveClicked does that.
                        calendar2.set(Calendar.YEAR, y);
                        calendar2.set(Calendar.MONTH, m);
                        calendar2.set(Calendar.DAY_OF_MONTH, d);

                        expiration.setText(Tools.getMonthYearDay(calendar2.getTime(), getSelectedTimeZone().getID()));
                    }
                }, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }

            @Override
            public void buttonWasCleared()
            {
            }
        });

        time.setListener(new WRButtonView.WRButtonViewListener()
        {
            @Override
            public void buttonWasSelected()
            {
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int h, int m) {
                        // The time is written into calendar, the start calendar, so it becomes
                        // part of the start timestamp sent on save. The picker opens in 12-hour
                        // mode because the last argument is false.
                        calendar.set(Calendar.HOUR_OF_DAY, h);
                        calendar.set(Calendar.MINUTE, m);

                        time.setText(Tools.getTime(calendar.getTime(), getSelectedTimeZone().getID()));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }

            @Override
            public void buttonWasCleared()
            {
            }
        });

        dtButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                // INVISIBLE hides the time button but keeps its space in the layout. saveClicked
                // requires a time only while this box is checked.
                if (b)
                {
                    time.setVisibility(View.VISIBLE);
                }
                else
                {
                    time.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each flag is cleared before its dialog is shown, so a later resume does not show it
        // again. At most all three can run in one pass, in the order written.
        if (openPhotoDialog)
        {
            openPhotoDialog = false;
            openPhotoDialog();
        }

        if (showPermissionDeniedMessage)
        {
            showPermissionDeniedMessage = false;
            showPermissionDeniedMessage();
        }

        if (openEditDialog)
        {
            openEditDialog = false;
            editImage(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            // Only request code 200 is handled. A cancelled request returns empty arrays, which
            // fails the length check and counts as a denial.
            case 200:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 3
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                {
                    // The menu is not opened from this callback; the flag defers it to onResume.
                    openPhotoDialog = true;
                }
                else
                {
                    showPermissionDeniedMessage = true;

                    Log.e(getClass().getSimpleName(), "Denied.");
                }
                return;
            }
        }
    }

    @Override
    public void addVenueSuccess(String venueName)
    {
        // Puts the new venue's name on the button. saveClicked later finds its id by that name in
        // the channel's venue list.
        venue.setText(venueName);
    }

    public void showPermissionDeniedMessage()
    {
        // Confirming this dialog leads to affirmativeClicked with ID_POST_DENIAL, which opens this
        // app's system settings page.
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_POST_DENIAL, getString(R.string.android_camera_allow_fail), getString(R.string.settings));

        dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
    }

    private void dispatchTakePictureIntent()
    {
        try
        {
            // The temp file is created first and shared through a FileProvider content URI whose
            // authority is the package name plus ".provider". That URI is given as EXTRA_OUTPUT,
            // so the photo is written to the file and onActivityResult reads no data for code 500.
            cameraFile = ImageTools.getTempMediaFile(true);
            Uri photoURI = FileProvider.getUriForFile(getActivity(), WineRing.getAppContext().getPackageName() + ".provider", cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(intent, 500);
        }
        catch (IOException e)
        {
            // If the temp file cannot be created, no capture intent is sent and nothing is shown
            // to the user.
            return;
        }
    }

    private void dispatchGetPhotoIntent()
    {
        // ACTION_PICK with an image MIME type lets the user choose an existing image; the result
        // returns under code 501.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 501);
    }

    public void editImage(boolean justImage)
    {
        // Does nothing without a local image. justImage is true when the editor opens right after
        // picking or capturing, and false when it is chosen from the photo menu.
        if (imageFile != null)
        {
            ImageEditDialog imageEditDialog = ImageEditDialog.newInstance(justImage, imageFile.getAbsolutePath());
            imageEditDialog.show(getChildFragmentManager(), imageEditDialog.getClass().getSimpleName());
        }
    }

    @Override
    public void imageEditCancelled(String key)
    {
        // Cancelling shows the existing collection's image again, or none for a new collection,
        // and drops imageFile, so saving sends no new image.
        Tools.showImage(addImageButton, editCollectionPresenter.getCollection() != null ? editCollectionPresenter.getCollection().getImage() : null, Tools.getScreenWidth() - Tools.convertDpToPixel(60), Tools.convertDpToPixel(150));
        imageFile = null;
    }

    @Override
    public void imageEdited(String key, boolean bSave)
    {
        // The edited file keeps its path, which is key, so its cached bitmap is evicted first;
        // otherwise Fresco could keep showing the version from before the edit.
        Fresco.getImagePipeline().evictFromMemoryCache(Uri.fromFile(new File(key)));
        Tools.showImage(addImageButton, key, Tools.getScreenWidth() - Tools.convertDpToPixel(60), Tools.convertDpToPixel(150));
    }

    public ArrayList<String> getCurrencies()
    {
        ArrayList<String> items;

        // From KitKat on, every available currency code is listed once, because
        // getAvailableCurrencies returns a Set. Exceptions for single entries are skipped.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            items = new ArrayList<>();
            Set<Currency> currencies = Currency.getAvailableCurrencies();
            for (Currency c : currencies)
            {
                try
                {
                    items.add(c.getCurrencyCode());
                }
                catch (Exception e)
                {
                }
            }
        }
        else
        {
            java.util.Currency cur;

            // older platforms: collect the currencies of all available locales
            ArrayList<String> currencies = new ArrayList<>();
            // Below KitKat, the codes are collected from each available locale, skipping
            // duplicates and locales that have no currency. The sort inside the loop repeats on
            // every pass.
            for (Locale l : Locale.getAvailableLocales())
            {
                try
                {
                    cur = Currency.getInstance(l);
                    if (!currencies.contains(cur.getCurrencyCode()))
                    {
                        currencies.add(cur.getCurrencyCode());
                    }
                }
                catch (Exception e)
                {
                }
                Collections.sort(currencies);
            }
            items = new ArrayList<>();

            // Each collected code is checked again with Currency.getInstance, and codes that throw
            // are dropped. Both branches end in the sort below, so the dialog is always
            // alphabetical.
            for (String currencyCode : currencies)
            {
                try
                {
                    Currency cu = Currency.getInstance(currencyCode);
                    items.add(cu.getCurrencyCode());
                }
                catch (Exception e)
                {
                }
            }
        }
        Collections.sort(items);
        return items;
    }

    @Override
    public void optionClicked(int dialogId, Parcelable object, int index, String text)
    {
        // Only the photo menu uses ID_LABEL. The indexes follow the order in which openPhotoDialog
        // added its options.
        if (dialogId == ID_LABEL)
        {
            if (index == 0)
            {
                dispatchTakePictureIntent();
            }
            else if (index == 1)
            {
                dispatchGetPhotoIntent();
            }
            else if (index == 2)
            {
                ImageDialog imageDialog;
                // A local image takes precedence; otherwise the stored image of the existing
                // collection is shown. Option 2 is only offered when one of the two exists.
                if (imageFile != null)
                {
                    imageDialog = ImageDialog.newInstance(imageFile);
                }
                else
                {
                    imageDialog = ImageDialog.newInstance(editCollectionPresenter.getCollection().getImage());
                }
                imageDialog.show(getChildFragmentManager(), imageDialog.getClass().getSimpleName());
            }
            else if (index == 3)
            {
                editImage(false);
            }
        }
    }

    @Override
    public void affirmativeClicked(int dialogId, Parcelable parcelable)
    {
        // Both buttons hide the keyboard first. ID_PERMISSION repeats the three-permission request
        // under code 200, and ID_POST_DENIAL opens the app details settings for this package.
        Tools.hideKeyboard(getActivity());
        if (dialogId == ID_PERMISSION)
        {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    200);
        }
        else if (dialogId == ID_POST_DENIAL)
        {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", WineRing.getAppContext().getPackageName(), null));
            startActivity(intent);
        }
    }

    @Override
    public void negativeClicked(int i)
    {
        // A negative answer only hides the keyboard. Permissions are not requested again and no
        // flag is set.
        Tools.hideKeyboard(getActivity());
    }
}
