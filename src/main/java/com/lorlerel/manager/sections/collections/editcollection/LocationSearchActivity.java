/*
 * Lets the user pick a place and hands it back to the calling activity. Each resume re-checks the
 * location permission, then whether location is turned on, then Google Play services, and only
 * when all three pass does it connect a Google API client. Once connected, the list shows likely
 * nearby places while the search box is empty, and autocomplete predictions around the last known
 * location once text is typed. Tapping a row looks up its coordinates and finishes with that row
 * as the result. Confirmation dialogs carry the ID constants below, which affirmativeClicked uses
 * to choose the follow-up action.
 */
package com.lorlerel.manager.sections.collections.editcollection;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.models.LocationAutoComplete;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;

public class LocationSearchActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, FlexibleAdapter.OnItemClickListener,
        ConfirmationDialog.ConfirmInterface {

    /**
     * Dialog IDs passed to ConfirmationDialog and matched in affirmativeClicked; ID_FAIL has no
     * branch there.
     */
    private static final int ID_LOCATION_EXPLANATION = 2;
    private static final int ID_LOCATION_SERVICES = 1;
    private static final int ID_POST_DENIAL = 0;
    private static final int ID_FAIL = -1;

    private BaseAdapter adapter;
    private GoogleApiClient googleApiClient;
    /**
     * Set by onRequestPermissionsResult on denial and consumed in onResume, so the dialog is shown
     * while the activity is resumed.
     */
    private boolean showPermissionDeniedMessage;
    /**
     * Set to true when a permission prompt or dialog is shown and never cleared here, so the user
     * is asked at most once per activity instance.
     */
    private boolean haveWeAskedPermissionYet;
    private boolean haveWeAskedServicesYet;
    /**
     * Last known fix read in fillWithPlacesInArea; it stays null until then, and typed queries are
     * skipped while it is null.
     */
    private Location location;

    @BindView(R.id.search_view) public EditText searchView;
    @BindView(R.id.recycler_view) public RecyclerView recyclerView;
    @BindView(R.id.appBarLayout) protected View appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the permission prompt or from Settings re-checks
        // the state and connects once everything is available.
        // Set in onRequestPermissionsResult and shown here, once the activity has resumed.
        if(showPermissionDeniedMessage) {
            showPermissionDeniedMessage = false;
            showPermissionDeniedMessage();
        }
        doWeHaveProperPermissions();
    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_location_search);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        title.setText(getString(R.string.add_location));
        adapter = new BaseAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adapter.handleSearchBarScrolling(layoutManager, appBarLayout);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Spacing between rows comes from the padding_outside dimension.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        recyclerView.setHasFixedSize(true);
        // Returning false hides the keyboard without consuming the touch, so scrolling and clicks
        // still work.
        recyclerView.setOnTouchListener((v, event) -> {
            Tools.hideKeyboard(v);
            return false;
        });
        adapter.updateDataSet(new ArrayList<>());
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box brings back the nearby-places list instead of an empty list.
                if (s.length() == 0) {
                    fillWithPlacesInArea();
                } else {
                    if (location != null) {
                        // The bias box is 0.1 degrees on each side of the fix: for 40.0, -74.0 it
                        // runs from (39.9, -74.1) to (40.1, -73.9).
                        LatLng sw = new LatLng(location.getLatitude() - 0.1, location.getLongitude() - 0.1);
                        LatLng ne = new LatLng(location.getLatitude() + 0.1, location.getLongitude() + 0.1);
                        Places.GeoDataApi
                                .getAutocompletePredictions(googleApiClient, s.toString(),
                                        new LatLngBounds(sw, ne), null)
                                .setResultCallback(
                                        autocompletePredictions -> {
                                            // Primary text becomes the row title and secondary
                                            // text the subtitle; the buffer is released only after
                                            // every prediction has been copied out.
                                            ArrayList results = new ArrayList<>();
                                            for (AutocompletePrediction prediction : autocompletePredictions) {
                                                results.add(new LocationAutoComplete(prediction.getPlaceId(), prediction.getPrimaryText(null).toString(), prediction.getSecondaryText(null).toString()));
                                            }
                                            adapter.updateDataSet(results);
                                            autocompletePredictions.release();
                                        });
                    }
                }
            }
        });
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search key is consumed, and all it does is hide the keyboard, since queries
            // already run on each text change.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Tools.hideKeyboard(LocationSearchActivity.this);
                return true;
            }
            return false;
        });
        toggleToolbarDivider(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects only a client that was built and connected.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Checks run in order (permission, location enabled, Play services), and the first failure
     * returns false before any client is built. The client is set up only when all three pass.
     * Before Android M the permission check is skipped.
     */
    private boolean doWeHaveProperPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The first failed check shows either the rationale dialog or the system prompt.
            // Request code 200 is the one handled in onRequestPermissionsResult.
            if (!haveWeAskedPermissionYet) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    showLocationExplanationMessage();
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
                }
            }
            return false;
        } else if (!Tools.isLocationEnabled()) {
            // The location-off dialog is offered once per instance; after that a disabled location
            // silently leaves the screen idle.
            if (!haveWeAskedServicesYet)
                showLocationServicesOffMessage();
            return false;
        } else if (!Tools.isGooglePlayServicesAvailable(LocationSearchActivity.this)) {
            return false;
        }
        setupGoogleApiClient();
        return true;
    }

    private void setupGoogleApiClient() {
        // The client is built once and reused on later resumes. Connecting only when it is neither
        // connected nor connecting keeps repeated resumes from starting a second connection.
        if (googleApiClient == null) {
            // Create an instance of GoogleAPIClient.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        if(!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        fillWithPlacesInArea();
    }

    public void fillWithPlacesInArea() {
        showProgressIndicator();
        try {
            // getLastLocation can return null, for example with no recent fix; in that case
            // nothing is cached and typed searches stay disabled.
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if(location != null) {
                // The latest fix is cached in shared preferences under mostRecentLat,
                // mostRecentLon and mostRecentAcc.
                Tools.getSharedPreferences().edit().putFloat("mostRecentLat", (float) location.getLatitude()).apply();
                Tools.getSharedPreferences().edit().putFloat("mostRecentLon", (float) location.getLongitude()).apply();
                Tools.getSharedPreferences().edit().putFloat("mostRecentAcc", location.getAccuracy()).apply();
            }
            // A null filter asks for every kind of place around the device.
            PendingResult<PlaceLikelihoodBuffer> result = Places.PlaceDetectionApi.getCurrentPlace(googleApiClient, null);
            result.setResultCallback(likelyPlaces -> {
                ArrayList results = new ArrayList<>();
                for (PlaceLikelihood likelihood : likelyPlaces) {
                    // A place without an address gets an empty subtitle rather than null.
                    results.add(new LocationAutoComplete(likelihood.getPlace().getId(), likelihood.getPlace().getName().toString(), likelihood.getPlace().getAddress() != null ? likelihood.getPlace().getAddress().toString() : ""));
                }
                likelyPlaces.release();
                adapter.updateDataSet(results);
                hideProgressIndicator();
            });
        } catch(SecurityException | IllegalArgumentException | IllegalStateException e) {
            hideProgressIndicator();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The error dialog uses ID_FAIL, so its button triggers nothing in affirmativeClicked.
        ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(ID_FAIL,
                getString(R.string.location_services_error),
                getString(R.string.okay));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(confirmationDialog, confirmationDialog.getClass().getSimpleName());
        // Committing while allowing state loss lets the dialog be added even if the activity has
        // already saved its state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 200 is handled. A grant needs no action here because onResume runs again
        // after the system prompt closes and re-runs the checks.
        switch (requestCode) {
            case 200:{
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // An empty result array (cancelled request) also counts as a denial.
                    showPermissionDeniedMessage = true;
                    Log.e(getClass().getSimpleName(), "Denied.");
                }
            }
        }
    }

    public void showLocationExplanationMessage() {
        // Marking the permission as asked before showing the dialog stops onResume from showing it
        // again while it is open.
        haveWeAskedPermissionYet = true;
        ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(ID_LOCATION_EXPLANATION,
                getString(R.string.location_explanation), getString(R.string.allow));
        confirmationDialog.show(getSupportFragmentManager(), confirmationDialog.getClass().getSimpleName());
    }

    public void showLocationServicesOffMessage() {
        haveWeAskedServicesYet = true;
        ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(ID_LOCATION_SERVICES,
                getString(R.string.location_services_fail), getString(R.string.settings));
        confirmationDialog.show(getSupportFragmentManager(), confirmationDialog.getClass().getSimpleName());
    }

    public void showPermissionDeniedMessage() {
        // Also marks the permission as asked, so after a denial the app no longer prompts and only
        // offers the settings dialog.
        haveWeAskedPermissionYet = true;
        ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(ID_POST_DENIAL,
                getString(R.string.location_allow_fail), getString(R.string.settings));
        confirmationDialog.show(getSupportFragmentManager(), confirmationDialog.getClass().getSimpleName());
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // Only LocationAutoComplete rows react; the method returns false for every click.
        IFlexible item = adapter.getItem(position);
        if (item instanceof LocationAutoComplete) {
            LocationAutoComplete locationAutoComplete = (LocationAutoComplete) item;
            showProgressIndicator();
            Places.GeoDataApi
                    .getPlaceById(googleApiClient, locationAutoComplete.getPlaceId())
                    .setResultCallback(places -> {
                        // On success, the first returned place supplies the coordinates copied
                        // into the row. The row is then returned under the key "location" with
                        // RESULT_OK.
                        if (places.getStatus().isSuccess()) {
                            LatLng latLng = places.get(0).getLatLng();
                            locationAutoComplete.setLat(latLng.latitude);
                            locationAutoComplete.setLon(latLng.longitude);
                            Intent intent = new Intent();
                            intent.putExtra("location", locationAutoComplete);
                            // On failure the activity stays open and only the progress indicator
                            // is hidden.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        // The buffer is released and the indicator hidden on both success and
                        // failure.
                        places.release();
                        hideProgressIndicator();
                    });
        }
        return false;
    }

    @Override
    public void affirmativeClicked(int id, Parcelable parcelbaleResult) {
        // Location-off leads to system location settings. Post-denial opens this app's details
        // page so the permission can be granted there. Explanation re-issues the same request 200
        // that doWeHaveProperPermissions uses.
        if(id == ID_LOCATION_SERVICES) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else if(id == ID_POST_DENIAL) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } else if(id == ID_LOCATION_EXPLANATION) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
        }
    }

    @Override
    public void negativeClicked(int id) {

    }
}
