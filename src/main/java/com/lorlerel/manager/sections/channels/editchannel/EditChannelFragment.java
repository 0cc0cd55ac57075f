/*
 * An Android fragment for editing one channel: its name, published flag, image, default timezone,
 * currency, badge method, display flags, venue limit and venue list. An EditChannelPresenter is
 * built in onCreate from the channel_id argument and supplies the channel through getChannel. The
 * callbacks loadDone, venueAdded, venueRemoved and finish fill or update the views from it. On
 * save the fields are validated and packed into an APIChannel, which goes to the presenter
 * together with any newly chosen image file. Images come from the camera (request 500) or gallery
 * (501) after a permission check (request 200), and venues come from LocationSearchActivity (502);
 * results that must open a dialog set flags that onResume acts on.
 */
package com.lorlerel.manager.sections.channels.editchannel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.APIChannel;
import com.lorlerel.manager.models.APIVenue;
import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.models.LocationAutoComplete;
import com.lorlerel.manager.models.Venue;
import com.lorlerel.manager.sections.collections.editcollection.LocationSearchActivity;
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
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class EditChannelFragment extends BaseFragment implements EditChannelMvpView, MultipleChoiceDialog.MultipleChoiceInterface, ConfirmationDialog.ConfirmInterface, ImageEditDialog.EditImageInterface {

    /**
     * Dialog ids that tell optionClicked and affirmativeClicked which dialog reported the click;
     * ID_DELETE dialogs get their own ConfirmInterface in addVenueToLL instead.
     */
    private static final int ID_LABEL = 0;
    private static final int ID_PERMISSION = 1;
    private static final int ID_POST_DENIAL = 2;
    private static final int ID_DELETE = 3;
    /**
     * Created in onCreate and detached in onDestroy; its getChannel() backs loadDone, the venue
     * limit check, the photo menu and image cancel, so those must not run before onCreate.
     */
    EditChannelPresenter editChannelPresenter;
    @BindView(R.id.name_input_view)
    protected WRInputView name;
    @BindView(R.id.db_button)
    protected WRCheckBox dbButton;
    @BindView(R.id.dp_button)
    protected WRCheckBox dpButton;
    @BindView(R.id.dq_button)
    protected WRCheckBox dqButton;
    @BindView(R.id.defaults_button)
    protected RelativeLayout defaultsButton;
    @BindView(R.id.venues_button)
    protected RelativeLayout venuesButton;
    @BindView(R.id.basic_button)
    protected RelativeLayout basicButton;
    /**
     * ll1, ll2 and ll3 are the basic, defaults and venues panels; the three tab handlers keep
     * exactly one of them visible.
     */
    @BindView(R.id.ll1)
    protected View basicLayout;
    @BindView(R.id.ll2)
    protected View defaultsLayout;
    @BindView(R.id.ll3)
    protected LinearLayout venuesLayout;
    @BindView(R.id.venues_text)
    protected WRTextView venues_text;
    @BindView(R.id.defaults_text)
    protected WRTextView defaults_text;
    @BindView(R.id.basic_text)
    protected WRTextView basic_text;
    @BindView(R.id.add_image_button)
    protected SimpleDraweeView addImageButton;
    @BindView(R.id.timezone_button)
    protected WRButtonView timezone;
    @BindView(R.id.currency_button)
    protected WRButtonView currency;
    @BindView(R.id.badge_button)
    protected WRButtonView badge_method;
    @BindView(R.id.published_button)
    protected WRCheckBox published;
    /**
     * countTV is the read-only venue limit and countIV the editable one; loadDone shows only one,
     * chosen by the user's team flag, but fills both.
     */
    @BindView(R.id.countTV)
    protected WRTextView countTV;
    @BindView(R.id.countIV)
    protected WRInputView countIV;
    /**
     * Maps each timezone display label to a TimeZone so saveClicked can turn the chosen label back
     * into an ID; filled for the fixed list in setupLayout and for the channel's own zone in
     * loadDone. If two IDs produce the same label, the later put wins.
     */
    private HashMap<String, TimeZone> timezoneDictionary = new HashMap<>();
    /**
     * Raw timezone ID loaded from the channel, used by saveClicked when the label shown cannot be
     * found in timezoneDictionary.
     */
    private String currentTimezone;
    private long channel_id;
    /**
     * Set by onActivityResult and onRequestPermissionsResult and cleared in onResume, so the
     * matching dialogs are shown only once the fragment is resumed.
     */
    private boolean openEditDialog, openPhotoDialog, showPermissionDeniedMessage;
    /**
     * imageFile is the image picked or shot in this session (null until then, and reset by a
     * cancelled edit) and is what save sends; cameraFile is the camera's output target, chosen
     * before launch.
     */
    private File imageFile, cameraFile;
    /**
     * Venues currently listed; set from the channel in loadDone and reduced in venueRemoved, so it
     * is null before the first loadDone.
     */
    private ArrayList<Venue> venuesSelected;

    public EditChannelFragment() {
        super();
    }

    @OnClick(R.id.add_image_button)
    public void addImageClicked() {
        openPhotoDialog();
    }

    @OnClick(R.id.add_venue_button)
    public void addVenueClicked() {

        // Opens the place search only while the venue count is below the channel's limit; with a
        // limit of 5 and 5 venues the snackbar is shown instead. The pick returns as request 502.
        if(editChannelPresenter.getChannel().getMaxNumberOfVenues() > editChannelPresenter.getChannel().getVenues().size()) {
            Intent intent = new Intent(getActivity(), LocationSearchActivity.class);
            startActivityForResult(intent, 502);
        }
        else
        {
            showSnackBar(getString(R.string.max_venues_hit), true);
        }

    }

    /**
     * Each tab handler calls this after setBackgroundResource, which can replace a view's padding
     * with the drawable's own, to restore 10dp top and bottom.
     */
    public void setTabsPadding()
    {
        int px = Tools.convertDpToPixel(10);
        basicButton.setPadding(0, px, 0, px);
        defaultsButton.setPadding(0, px, 0, px);
        venuesButton.setPadding(0, px, 0, px);
    }

    @OnClick(R.id.basic_button)
    public void basicClicked() {
        // Acts only when the panel is hidden, so tapping the active tab does nothing; the chosen
        // tab gets white text and the "selected" drawable, the other two the selector drawables.
        if (basicLayout.getVisibility() == View.GONE) {
            basic_text.setTextColor(Color.WHITE);
            defaults_text.setTextColor(getResources().getColor(R.color.text));
            venues_text.setTextColor(getResources().getColor(R.color.text));

            basicButton.setBackgroundResource(R.drawable.background_option_left_selected);
            defaultsButton.setBackgroundResource(R.drawable.background_option_center_selector);
            venuesButton.setBackgroundResource(R.drawable.background_option_right_selector);

            setTabsPadding();

            basicLayout.setVisibility(View.VISIBLE);
            defaultsLayout.setVisibility(View.GONE);
            venuesLayout.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.defaults_button)
    public void defaultsClicked() {
        // Same pattern as basicClicked, with the center tab selected.
        if (defaultsLayout.getVisibility() == View.GONE) {
            basic_text.setTextColor(getResources().getColor(R.color.text));
            defaults_text.setTextColor(Color.WHITE);
            venues_text.setTextColor(getResources().getColor(R.color.text));

            basicButton.setBackgroundResource(R.drawable.background_option_left_selector);
            defaultsButton.setBackgroundResource(R.drawable.background_option_center_selected);
            venuesButton.setBackgroundResource(R.drawable.background_option_right_selector);

            setTabsPadding();


            basicLayout.setVisibility(View.GONE);
            defaultsLayout.setVisibility(View.VISIBLE);
            venuesLayout.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.venues_button)
    public void venuesClicked() {
        // Same pattern as basicClicked, with the right tab selected.
        if (venuesLayout.getVisibility() == View.GONE) {
            basic_text.setTextColor(getResources().getColor(R.color.text));
            defaults_text.setTextColor(getResources().getColor(R.color.text));
            venues_text.setTextColor(Color.WHITE);


            basicButton.setBackgroundResource(R.drawable.background_option_left_selector);
            defaultsButton.setBackgroundResource(R.drawable.background_option_center_selector);
            venuesButton.setBackgroundResource(R.drawable.background_option_right_selected);

            setTabsPadding();

            basicLayout.setVisibility(View.GONE);
            defaultsLayout.setVisibility(View.GONE);
            venuesLayout.setVisibility(View.VISIBLE);

        }
    }


    @OnClick(R.id.save_button)
    public void saveClicked() {

        // Checks run in order name, timezone, currency, badge method; the first empty field is
        // marked, a snackbar is shown and nothing reaches the presenter.
        if (Tools.isNullOrWhitespace(name.getText())) {
            name.addErrorBox();
            showSnackBar(getString(R.string.name_error), true);
            return;
        }

        if (Tools.isNullOrWhitespace(timezone.getText())) {
            timezone.addErrorBox();
            showSnackBar(getString(R.string.timezone_error), true);
            return;
        }

        if (Tools.isNullOrWhitespace(currency.getText())) {
            currency.addErrorBox();
            showSnackBar(getString(R.string.currency_error), true);
            return;
        }

        if (Tools.isNullOrWhitespace(badge_method.getText())) {
            badge_method.addErrorBox();
            showSnackBar(getString(R.string.badge_error), true);
            return;
        }

        APIChannel channel = new APIChannel();
        channel.setName(name.getText());
        channel.setPublished(published.isChecked());
        // An empty limit leaves it unset on the APIChannel; text that is not an int, such as
        // "12a", marks countIV and aborts. countIV is filled by loadDone even when hidden, so the
        // loaded limit is normally sent back.
        if(countIV.getText().length() > 0) {
            try {
                channel.setMaxNumberOfVenues(Integer.parseInt(countIV.getText()));
            } catch (NumberFormatException e) {
                countIV.addErrorBox();
                showSnackBar(getString(R.string.max_venues), true);
                return;
            }
        }

        // The field holds a display string from the badge list; Tools maps it to the API value.
        channel.setDefaultBadgeMethod(Tools.getAPIBadgeMethod(badge_method.getText()));
        // Looks the label up to get the zone ID; because loadDone registers the channel's own
        // label, an untouched field maps back to the loaded zone, and an unknown label falls back
        // to currentTimezone.
        channel.setDefaultTimezone(timezoneDictionary.get(timezone.getText()) == null ? currentTimezone : timezoneDictionary.get(timezone.getText()).getID());
        channel.setDefaultCurrency(currency.getText());
        channel.setDefaultDisplayBin(dbButton.isChecked());
        channel.setDefaultDisplayPrice(dpButton.isChecked());
        channel.setDefaultDisplayQuantity(dqButton.isChecked());


        // imageFile is null when no new image was chosen in this session.
        editChannelPresenter.editChannel(channel, imageFile);
    }

    @Override
    public void finish() {
        // Guards against a result arriving after the fragment has left its activity, when
        // getActivity() would return null.
        if (isAdded())
            getActivity().finish();
    }

    @OnClick(R.id.cancel_button)
    public void cancelClicked() {
        getActivity().finish();
    }

    /**
     * Stores the id under "channel_id", the key getDataFromIntent reads back.
     */
    public static EditChannelFragment newInstance(long id) {

        EditChannelFragment fragment = new EditChannelFragment();

        Bundle args = new Bundle();
        args.putLong("channel_id", id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void getDataFromIntent()
    {
        super.getDataFromIntent();
        // Must run before onCreate builds the presenter, or the presenter gets the default 0.
        channel_id = getArguments().getLong("channel_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_edit_channel, container, false);
    }

    /**
     * Shows the photo menu only once permissions are held; otherwise the permission flow runs and
     * may reopen it from onResume.
     */
    protected void openPhotoDialog()
    {
        if(doWeHaveProperPermissions(true)) {
            // Option order is part of the contract with optionClicked: 0 take picture, 1 gallery,
            // 2 full size, 3 edit. Full size appears when there is a new file or a channel image,
            // and edit only with a new file, so index 3 never appears without 2.
            ArrayList<String> array = new ArrayList<>();
            array.add(getString(R.string.take_picture));
            array.add(getString(R.string.open_gallery));

            if(imageFile != null || editChannelPresenter.getChannel().getPrimaryImage() != null) {
                array.add(getString(R.string.show_full_size));

                if(imageFile != null) {
                    array.add(getString(R.string.edit_photo));
                }
            }

            MultipleChoiceDialog dialog = MultipleChoiceDialog.newInstance(ID_LABEL, getString(R.string.wine_label), array);
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
        }
    }

    /**
     * Returns true only when camera and both storage permissions are held, and always below API
     * 23, where permissions are granted at install. When one is missing and showExplanation is
     * set, it shows the rationale dialog (ID_PERMISSION) or requests all three directly with code
     * 200, then returns false so the caller stops.
     */
    private boolean doWeHaveProperPermissions(boolean showExplanation)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED  ||
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                if(showExplanation)
                {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                    {
                        ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_PERMISSION, getString(R.string.android_camera_explanation), getString(R.string.allow));
                        dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
                    }
                    else
                    {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
                    }
                }

                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 501 && resultCode == Activity.RESULT_OK && data != null)
        {
            try
            {
                // Turns the picked content Uri into a file path; on ImageException the previous
                // imageFile stays and no edit dialog opens.
                imageFile = new File(ImageTools.getRealPathFromURI(data.getData()));
                openEditDialog = true;
            }
            catch(ImageException exception)
            {
            }
        }
        else if (requestCode == 500 && resultCode == Activity.RESULT_OK)
        {
            // With EXTRA_OUTPUT set, the camera writes into the cameraFile chosen before launch and
            // may return no data, so data is not checked here.
            imageFile = cameraFile;
            openEditDialog = true;
        }
        else if (requestCode == 502 && resultCode == Activity.RESULT_OK && data != null)
        {
            // Builds an APIVenue from the picked place (name, place id, coordinates) and hands it
            // to the presenter; rows are added to the screen only through venueAdded.
            LocationAutoComplete location = data.getParcelableExtra("location");

            APIVenue apiVenue = new APIVenue(location.getPrimaryText());
            apiVenue.setGoogleMapsId(location.getPlaceId());
            apiVenue.setLat(location.getLat());
            apiVenue.setLon(location.getLon());
            editChannelPresenter.addVenue(apiVenue);
        }
    }

    @Override
    public void venueAdded(Venue venue) {
        addVenueToLL(venue);
    }

    @Override
    public void venueRemoved(WRRemovableRL view) {
        // Removes the row and the venue object it carries, so the list on screen and
        // venuesSelected stay in step.
        venuesLayout.removeView(view);
        venuesSelected.remove(view.getObject());
    }

    @Override
    public void loadDone() {
        Channel channel = editChannelPresenter.getChannel();

        name.setText(channel.getName());
        published.setChecked(channel.isPublished());
        Tools.showImage(addImageButton, channel.getImage(), Tools.getScreenWidth() - Tools.convertDpToPixel(60), Tools.convertDpToPixel(150));
        // The field shows a label rather than an ID, so the label is also stored in
        // timezoneDictionary; saveClicked can then map it back even when the channel's zone is not
        // in the fixed list.
        timezone.setText(Tools.getTimezoneWithOffset(channel.getDefaultTimezone()));
        currentTimezone = channel.getDefaultTimezone();
        timezoneDictionary.put(timezone.getText(), TimeZone.getTimeZone(currentTimezone));
        currency.setText(channel.getDefaultCurrency());
        badge_method.setText(Tools.getDisplayBadgeMethod(channel.getDefaultBadgeMethod()));

        dpButton.setChecked(channel.isDefaultDisplayPrice());
        dqButton.setChecked(channel.isDefaultDisplayQuantity());
        dbButton.setChecked(channel.isDefaultDisplayBin());
        // Filled even when hidden, so saveClicked resends the current limit for users who cannot
        // edit it.
        countIV.setText(Integer.toString(channel.getMaxNumberOfVenues()));
        countTV.setText(getString(R.string.max_venues) + ": " + channel.getMaxNumberOfVenues());

        // Only users for whom isTeamLorleRel() is true see the editable limit; others see the text
        // version.
        if(Tools.getUser().isTeamLorleRel()) {
            countIV.setVisibility(View.VISIBLE);
            countTV.setVisibility(View.GONE);
        }
        else
        {
            countIV.setVisibility(View.GONE);
            countTV.setVisibility(View.VISIBLE);
        }


        venuesSelected = channel.getVenues();

        // Adds one removable row per venue, each carrying its Venue object for later removal.
        for(Venue venue: venuesSelected) {
            addVenueToLL(venue);
        }
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        // Hides the keyboard on any touch in the scroll view; returning false lets the scroll view
        // still handle the touch.
        getView().findViewById(R.id.sv).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Tools.hideKeyboard(getActivity());
                return false;
            }
        });

        // The fixed set of zones offered in the picker, resolved by ID and then ordered by offset.
        ArrayList<TimeZone> array = new ArrayList<>();
        array.add(TimeZone.getTimeZone("Atlantic/Azores"));
        array.add(TimeZone.getTimeZone("Atlantic/Cape_Verde"));
        array.add(TimeZone.getTimeZone("Atlantic/South_Georgia"));
        array.add(TimeZone.getTimeZone("America/Sao_Paulo"));
        array.add(TimeZone.getTimeZone("America/Argentina/Buenos_Aires"));
        array.add(TimeZone.getTimeZone("America/Godthab"));
        array.add(TimeZone.getTimeZone("America/St_Johns"));
        array.add(TimeZone.getTimeZone("America/Halifax"));
        array.add(TimeZone.getTimeZone("America/La_Paz"));
        array.add(TimeZone.getTimeZone("America/Cuiaba"));
        array.add(TimeZone.getTimeZone("America/Santiago"));
        array.add(TimeZone.getTimeZone("America/Bogota"));
        array.add(TimeZone.getTimeZone("America/New_York"));
        array.add(TimeZone.getTimeZone("America/Costa_Rica"));
        array.add(TimeZone.getTimeZone("America/Chicago"));
        array.add(TimeZone.getTimeZone("America/Monterrey"));
        array.add(TimeZone.getTimeZone("America/Edmonton"));
        array.add(TimeZone.getTimeZone("America/Phoenix"));
        array.add(TimeZone.getTimeZone("America/Chihuahua"));
        array.add(TimeZone.getTimeZone("America/Denver"));
        array.add(TimeZone.getTimeZone("America/Los_Angeles"));
        array.add(TimeZone.getTimeZone("America/Anchorage"));
        array.add(TimeZone.getTimeZone("Pacific/Honolulu"));
        array.add(TimeZone.getTimeZone("Pacific/Apia"));
        array.add(TimeZone.getTimeZone("Africa/Monrovia"));
        array.add(TimeZone.getTimeZone("Europe/London"));
        array.add(TimeZone.getTimeZone("Europe/Berlin"));
        array.add(TimeZone.getTimeZone("Europe/Belgrade"));
        array.add(TimeZone.getTimeZone("Europe/Paris"));
        array.add(TimeZone.getTimeZone("Europe/Belgrade"));
        array.add(TimeZone.getTimeZone("Africa/Lagos"));
        array.add(TimeZone.getTimeZone("Europe/Istanbul"));
        array.add(TimeZone.getTimeZone("Africa/Cairo"));
        array.add(TimeZone.getTimeZone("Africa/Harare"));
        array.add(TimeZone.getTimeZone("Europe/Riga"));
        array.add(TimeZone.getTimeZone("Asia/Jerusalem"));
        array.add(TimeZone.getTimeZone("Europe/Minsk"));
        array.add(TimeZone.getTimeZone("Africa/Windhoek"));
        array.add(TimeZone.getTimeZone("Asia/Baghdad"));
        array.add(TimeZone.getTimeZone("Asia/Kuwait"));
        array.add(TimeZone.getTimeZone("Europe/Moscow"));
        array.add(TimeZone.getTimeZone("Africa/Nairobi"));
        array.add(TimeZone.getTimeZone("Asia/Tehran"));
        array.add(TimeZone.getTimeZone("Asia/Muscat"));
        array.add(TimeZone.getTimeZone("Asia/Baku"));
        array.add(TimeZone.getTimeZone("Asia/Tbilisi"));
        array.add(TimeZone.getTimeZone("Asia/Yerevan"));
        array.add(TimeZone.getTimeZone("Asia/Kabul"));
        array.add(TimeZone.getTimeZone("Asia/Yekaterinburg"));
        array.add(TimeZone.getTimeZone("Asia/Tashkent"));
        array.add(TimeZone.getTimeZone("Asia/Calcutta"));
        array.add(TimeZone.getTimeZone("Asia/Kathmandu"));
        array.add(TimeZone.getTimeZone("Asia/Novosibirsk"));
        array.add(TimeZone.getTimeZone("Asia/Almaty"));
        array.add(TimeZone.getTimeZone("Asia/Colombo"));
        array.add(TimeZone.getTimeZone("Asia/Rangoon"));
        array.add(TimeZone.getTimeZone("Asia/Bangkok"));
        array.add(TimeZone.getTimeZone("Asia/Krasnoyarsk"));
        array.add(TimeZone.getTimeZone("Asia/Shanghai"));
        array.add(TimeZone.getTimeZone("Asia/Irkutsk"));
        array.add(TimeZone.getTimeZone("Asia/Singapore"));
        array.add(TimeZone.getTimeZone("Australia/Perth"));
        array.add(TimeZone.getTimeZone("Asia/Taipei"));
        array.add(TimeZone.getTimeZone("Asia/Tokyo"));
        array.add(TimeZone.getTimeZone("Asia/Seoul"));
        array.add(TimeZone.getTimeZone("Asia/Yakutsk"));
        array.add(TimeZone.getTimeZone("Australia/Adelaide"));
        array.add(TimeZone.getTimeZone("Australia/Darwin"));
        array.add(TimeZone.getTimeZone("Australia/Brisbane"));
        array.add(TimeZone.getTimeZone("Australia/Sydney"));
        array.add(TimeZone.getTimeZone("Pacific/Guam"));
        array.add(TimeZone.getTimeZone("Australia/Hobart"));
        array.add(TimeZone.getTimeZone("Asia/Vladivostok"));
        array.add(TimeZone.getTimeZone("Pacific/Guadalcanal"));
        array.add(TimeZone.getTimeZone("Pacific/Auckland"));
        array.add(TimeZone.getTimeZone("Pacific/Fiji"));
        array.add(TimeZone.getTimeZone("Pacific/Tongatapu"));

        Tools.sortTimezonesByOffset(array);
        final ArrayList<String> timezones = new ArrayList<>();
        // Labels are added to the picker list once each, in offset order, while every zone is
        // still put in the dictionary, so a repeated label maps to the last zone that produced it.
        for(TimeZone timeZone: array) {
            String newTimezone = Tools.getTimezoneWithOffset(timeZone.getID());
            if(!timezones.contains(newTimezone)) {
                timezones.add(newTimezone);
            }
            timezoneDictionary.put(newTimezone, timeZone);
        }

        timezone.setListener(new WRButtonView.WRButtonViewListener() {
            @Override
            public void buttonWasSelected() {
                // The dialog preselects the current label; the chosen label is written back to the
                // field and read by saveClicked.
                SelectItemDialog dialog = SelectItemDialog.newInstance(timezone.getText(), timezones, new SelectItemDialog.SelectItemDialogListener() {
                    @Override
                    public void itemSelected(Parcelable passback, String selectedItem) {
                        timezone.setText(selectedItem);
                    }
                });
                dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            }

            @Override
            public void buttonWasCleared() {

            }
        });

        currency.setListener(new WRButtonView.WRButtonViewListener() {
            @Override
            public void buttonWasSelected() {
                // The currency list is rebuilt each time the picker opens.
                final ArrayList<String> currencies = getCurrencies();
                SelectItemDialog dialog = SelectItemDialog.newInstance(currency.getText(), currencies, new SelectItemDialog.SelectItemDialogListener() {
                    @Override
                    public void itemSelected(Parcelable passback, String selectedItem) {
                        currency.setText(selectedItem);
                    }
                });
                dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            }

            @Override
            public void buttonWasCleared() {

            }
        });

        badge_method.setListener(new WRButtonView.WRButtonViewListener() {
            @Override
            public void buttonWasSelected() {
                // Display strings only; saveClicked converts the chosen one with
                // Tools.getAPIBadgeMethod.
                final ArrayList<String> badgeMethods = new ArrayList<String>();
                badgeMethods.add(getString(R.string.overall_numbering));
                badgeMethods.add(getString(R.string.grouped_numbering));
                badgeMethods.add(getString(R.string.create_your_own_badge));
                badgeMethods.add(getString(R.string.none));

                SelectItemDialog dialog = SelectItemDialog.newInstance(badge_method.getText(), badgeMethods, new SelectItemDialog.SelectItemDialogListener() {
                    @Override
                    public void itemSelected(Parcelable passback, String selectedItem) {
                        badge_method.setText(selectedItem);
                    }
                });
                dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            }

            @Override
            public void buttonWasCleared() {

            }
        });
    }

    @Override
    public void optionClicked(int dialogId, Parcelable passback, int which, String name)
    {
        if(dialogId == ID_LABEL)
        {
            // which indexes the list built in openPhotoDialog, so the order there and here must
            // match.
            if(which == 0)
            {
                dispatchTakePictureIntent();
            }
            else if (which == 1)
            {
                dispatchGetPhotoIntent();
            }
            else if(which == 2)
            {
                ImageDialog dialog;
                // Prefers the image picked in this session, falling back to the channel's stored
                // image.
                if(imageFile != null) {
                    dialog = ImageDialog.newInstance(imageFile);
                }
                else
                {
                    dialog = ImageDialog.newInstance(editChannelPresenter.getChannel().getImage());
                }
                dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            }

            else if(which == 3)
            {
                // false marks an edit of the existing local file rather than a freshly picked one.
                editImage(false);
            }
        }
    }

    /**
     * Builds a removable row with a top margin for one venue and keeps the venue on the row via
     * setObject, which both the delete dialog and venueRemoved rely on.
     */
    public void addVenueToLL(Venue venue) {
        final WRRemovableRL rl = new WRRemovableRL(getActivity());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.padding_vertical), 0, 0);
        rl.setLayoutParams(layoutParams);
        rl.setText(venue.getDisplayName());
        rl.setOnClickListener( view ->
        {
            ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_DELETE, getString(R.string.delete_venue_confirm), getString(R.string.delete) , null);
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            // This dialog has its own ConfirmInterface; the fragment's affirmativeClicked has no
            // ID_DELETE branch.
            dialog.setConfirmInterface(new ConfirmationDialog.ConfirmInterface() {
                @Override
                public void affirmativeClicked(int dialogId, Parcelable passback) {
                    // view is the clicked row; its venue and the row go to the presenter, and the
                    // row is removed from the layout only in venueRemoved.
                    WRRemovableRL rl = (WRRemovableRL)view;
                    editChannelPresenter.removeVenue((Venue) rl.getObject(), rl);
                }

                @Override
                public void negativeClicked(int dialogId) {

                }
            });
        });
        rl.setObject(venue);
        venuesLayout.addView(rl);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Each flag is cleared before it is acted on so a later resume does not repeat the dialog;
        // order is photo menu, denial message, then image edit.
        if(openPhotoDialog)
        {
            openPhotoDialog = false;
            openPhotoDialog();
        }

        if(showPermissionDeniedMessage)
        {
            showPermissionDeniedMessage = false;
            showPermissionDeniedMessage();
        }

        if(openEditDialog)
        {
            openEditDialog = false;
            editImage(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 200) {
            // Requires three grants, in the order requested, all granted; an empty result, as from
            // an interrupted request, counts as a denial.
            if(grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                openPhotoDialog = true;
            }
            else {
                showPermissionDeniedMessage = true;
                Log.e(getClass().getSimpleName(), "Denied.");
            }
        }
    }

    /**
     * Confirming this dialog (ID_POST_DENIAL) opens the app's system settings via
     * affirmativeClicked.
     */
    public void showPermissionDeniedMessage()
    {
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_POST_DENIAL, getString(R.string.android_camera_allow_fail), getString(R.string.settings));
        dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
    }

    @Override
    public void affirmativeClicked(int dialogId, Parcelable passback)
    {
        Tools.hideKeyboard(getActivity());
        // ID_PERMISSION repeats the same three-permission request with code 200 after the
        // rationale.
        if(dialogId == ID_PERMISSION)
        {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        }
        else if(dialogId == ID_POST_DENIAL)
        {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package:" Uri with this app's package name, which the app details settings screen
            // needs to know which app to show.
            Uri uri = Uri.fromParts("package", WineRing.getAppContext().getPackageName(), null);
            intent.setData(uri);

            startActivity(intent);
        }
    }

    @Override
    public void negativeClicked(int dialogId)
    {
        Tools.hideKeyboard(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // channel_id must already be read by getDataFromIntent at this point.
        editChannelPresenter = new EditChannelPresenter(this, channel_id);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Null check covers destruction before the presenter was created.
        if(editChannelPresenter != null)
        {
            editChannelPresenter.detachView();
        }
    }

    private void dispatchTakePictureIntent()
    {
        try
        {
            // cameraFile is set before the camera starts, because the 500 result carries no path
            // and relies on this field.
            cameraFile = ImageTools.getTempMediaFile(true);
            // The authority is the package name plus ".provider", which must match the
            // FileProvider declared for the app; an IOException from file creation skips the
            // camera launch silently.
            Uri photoURI = FileProvider.getUriForFile(getActivity(), WineRing.getAppContext().getPackageName() + ".provider", cameraFile);

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, 500);
        }
        catch(IOException exception)
        {
        }
    }

    private void dispatchGetPhotoIntent()
    {
        // Any image type; the result returns as request 501.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 501);
    }

    /**
     * Does nothing without a local file. isNewImage is true when called from onResume after a pick
     * or shot, false from the edit option.
     */
    public void editImage(boolean isNewImage)
    {
        if(imageFile != null)
        {
            ImageEditDialog dialog = ImageEditDialog.newInstance(isNewImage, imageFile.getAbsolutePath());
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
        }
    }

    @Override
    public void imageEditCancelled(String imagePath) {
        // Restores the channel's stored image and drops imageFile, so a later save sends no new
        // image.
        Tools.showImage(addImageButton, editChannelPresenter.getChannel().getImage(), Tools.getScreenWidth() - Tools.convertDpToPixel(60), Tools.convertDpToPixel(150));

        imageFile = null;
    }

    @Override
    public void imageEdited(String imagePath, boolean isNewImage)
    {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Evicts the cached bitmap for this path so a file rewritten at the same path is decoded
        // afresh rather than served from memory cache.
        imagePipeline.evictFromMemoryCache(Uri.fromFile(new File(imagePath)));
        Tools.showImage(addImageButton, imagePath, Tools.getScreenWidth() - Tools.convertDpToPixel(60), Tools.convertDpToPixel(150));
    }

    public ArrayList<String> getCurrencies()
    {
        ArrayList<String> currencies = new ArrayList<>();

        // API 19+ lists every available currency directly; older versions collect codes from the
        // installed locales instead.
        if (android.os.Build.VERSION.SDK_INT >= 19)
        {
            Set<Currency> currencySet = Currency.getAvailableCurrencies();
            for(Currency currency: currencySet)
            {
                try
                {
                    currencies.add(currency.getCurrencyCode());
                }
                catch(Exception e)
                {

                }

            }
        }
        else
        {
            ArrayList<String> newCurrencies = new ArrayList<>();
            Locale[] locs = Locale.getAvailableLocales();

            for(Locale loc: locs)
            {
                try
                {
                    // Locales whose lookup throws or yields no currency are skipped by the catch,
                    // and contains() keeps each code once.
                    String currencyCode = Currency.getInstance( loc ).getCurrencyCode();
                    if(!newCurrencies.contains( currencyCode ))
                    {
                        newCurrencies.add( currencyCode );
                    }

                }
                catch(Exception e)
                {

                }
                Collections.sort(newCurrencies);
            }

            for(String s: newCurrencies)
            {
                try
                {
                    Currency currency = Currency.getInstance( s );
                    currencies.add(currency.getCurrencyCode());
                }
                catch(Exception e)
                {

                }
            }
        }

        // Both branches end with codes sorted alphabetically for the picker.
        Collections.sort(currencies);

        return currencies;
    }
}
