/*
 * Shows a searchable, sticky-headed list of channels and lets the user pick one, while making sure
 * location permission, location services and Play services are in place so the device's last
 * location can be saved. A ChannelsPresenter is created once the view exists; it loads channels
 * off the main thread and calls back through swapData and accountSelected. Every onResume re-runs
 * the location checks and reports the CHANNELS home state to the host. The host activity must be a
 * BaseActivity that implements HomeInterface, and homeInterface is only set between onAttach and
 * onDetach.
 */
package com.lorlerel.manager.sections.channels.explorechannels;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.sections.collections.editcollection.LocationSearchActivity;
import com.lorlerel.manager.sections.home.HomeInterface;
import com.lorlerel.manager.sections.home.HomeState;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;

public class ChannelsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
                                                        , ChannelsMvpView, FlexibleAdapter.OnItemClickListener
                                                        , ConfirmationDialog.ConfirmInterface {

    /**
     * Replaced each time the view is created, and detached in onDestroy.
     */
    private ChannelsPresenter channelsPresenter;
    private BaseAdapter adapter;
    private HomeInterface homeInterface;
    /**
     * Set when the permission request is denied, and consumed in onResume, which shows the denial
     * dialog.
     */
    private boolean showPermissionDeniedMessage;
    /**
     * Ids given to ConfirmationDialog and routed back through affirmativeClicked to choose the
     * follow-up action.
     */
    private static final int ID_LOCATION_SERVICES = 1;
    private static final int ID_LOCATION_EXPLANATION = 2;
    private static final int ID_POST_DENIAL = 0;
    /**
     * Request code for LocationSearchActivity, matched again in onActivityResult.
     */
    private static final int LOCATION_RESULT = 100;
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Set whenever a permission dialog is shown, so later onResume calls do not prompt again.
     * Trace: the first resume with no permission and no rationale calls requestPermissions. A
     * denial sets showPermissionDeniedMessage. The next resume shows the denial dialog, which sets
     * this flag, so doWeHaveProperPermissions then skips prompting.
     */
    private boolean haveWeAskedPermissionYet;
    private boolean haveWeAskedServicesYet;

    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @BindView(R.id.fast_scroller)
    protected FastScroller fastScroller;
    @BindView(R.id.search_view)
    protected EditText searchView;
    @BindView(R.id.appBarLayout)
    protected View appBarLayout;

    public static ChannelsFragment newInstance() {
        ChannelsFragment fragment = new ChannelsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channels, container, false);
    }

    @Override
    public void onViewCreated(final View view, final @Nullable Bundle savedInstanceState) {
        // Any earlier presenter is detached before a new one replaces it, so only one presenter is
        // wired to this view. The new presenter starts a channel load from its constructor.
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        createMenu();
        if (channelsPresenter != null) {
            channelsPresenter.detachView();
        }
        channelsPresenter = new ChannelsPresenter(this);
    }

    @OnClick(R.id.location_button)
    public void locationClicked() {
        Intent intent = new Intent(getActivity(), LocationSearchActivity.class);
        // Asks LocationSearchActivity to return a coordinate. The result is not read here: a
        // successful return only triggers a reload.
        intent.putExtra("getLatLon", true);
        startActivityForResult(intent, LOCATION_RESULT);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        adapter = new BaseAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter.handleSearchBarScrolling(layoutManager, appBarLayout);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Returns false so the touch still reaches the list for scrolling and clicks; it only
        // hides the keyboard.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Tools.hideKeyboard(v);
                return false;
            }
        });
        adapter.setDisplayHeadersAtStartUp(true);
        adapter.setStickyHeaders(true);
        adapter.setFastScroller(fastScroller);
        swipeRefreshLayout.setOnRefreshListener(this);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Skips filtering when the fragment is no longer attached, for example when the
                // text changes during teardown.
                if(isAdded()) {
                    adapter.setFilter(editable.toString());
                }
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The list is already filtered on every keystroke, so the search key only
                // dismisses the keyboard and consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
                    Tools.hideKeyboard(getView());
                    return true;
                }
                return false;
            }
        });
        toggleToolbarDivider(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only on an OK result that carries data; a cancelled search leaves the list as it
        // is.
        if (requestCode == LOCATION_RESULT && resultCode == Activity.RESULT_OK && data != null) {
            channelsPresenter.getChannels();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used by both requestPermissions calls. Only the first
            // result, fine location, is checked, and an empty result array counts as a denial.
            case 200:
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // The dialog is not shown here; onResume shows it.
                    showPermissionDeniedMessage = true;
                    Log.e(getClass().getSimpleName(), "Denied.");
                }
                break;
        }
    }

    @Override
    public void affirmativeClicked(final int id, Parcelable parcelable) {
        if (id == ID_LOCATION_SERVICES) {
            // Opens the system location settings so location services can be switched on.
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else if (id == ID_POST_DENIAL) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Points the app-details settings screen at this app's own package, so the permission
            // can be granted there.
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } else if (id == ID_LOCATION_EXPLANATION) {
            // Requests fine and coarse location together under code 200, after the user has
            // accepted the explanation dialog.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    200);
        }
    }

    @Override
    public void negativeClicked(final int id) {

    }

    public void showLocationExplanationMessage() {
        haveWeAskedPermissionYet = true;
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_LOCATION_EXPLANATION,
                getString(R.string.location_explanation), getString(R.string.allow));
        dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
    }

    public void showLocationServicesOffMessage() {
        haveWeAskedServicesYet = true;
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_LOCATION_SERVICES,
                getString(R.string.location_services_fail), getString(R.string.settings));
        dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
    }

    public void showPermissionDeniedMessage() {
        haveWeAskedPermissionYet = true;
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_POST_DENIAL,
                getString(R.string.location_allow_fail), getString(R.string.settings));
        dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
    }

    private void setupFusedLocationProviderClient() {
        // The client is created only once per fragment instance, so the last location is fetched
        // on the first successful check and later calls do nothing.
        if (fusedLocationProviderClient == null) {
            fusedLocationProviderClient
                    = LocationServices.getFusedLocationProviderClient(getActivity());
            getLastKnownLocation();
        }
    }

    public void getLastKnownLocation() {
        if (fusedLocationProviderClient != null) {
            try {
                fusedLocationProviderClient.getLastLocation()
                        .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Latitude, longitude and accuracy are saved as floats under the
                        // mostRecent keys, using three separate edits.
                        if (location != null) {
                            Tools.getSharedPreferences().edit()
                                    .putFloat("mostRecentLat", (float) location.getLatitude())
                                    .apply();
                            Tools.getSharedPreferences().edit()
                                    .putFloat("mostRecentLon", (float) location.getLongitude())
                                    .apply();
                            Tools.getSharedPreferences().edit()
                                    .putFloat("mostRecentAcc", location.getAccuracy())
                                    .apply();
                        } else {
                            // With no last known location nothing is saved; the user gets a
                            // message and the progress indicator is hidden.
                            showSnackBar(getString(R.string.location_fail));
                            hideProgressIndicator();
                        }
                    }
                });
            } catch (SecurityException|IllegalArgumentException e) {}
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the dialog is shown, so one denial produces one dialog.
        if (showPermissionDeniedMessage) {
            showPermissionDeniedMessage = false;
            showPermissionDeniedMessage();
        }
        doWeHaveProperPermissions();
        // homeInterface is set in onAttach; this call assumes the fragment is still attached when
        // it resumes.
        homeInterface.homeStateChanged(HomeState.CHANNELS);
    }

    /**
     * Checks in order: runtime location permission (only on API 23 and later), then location
     * services, then Play services. Only when all three pass is the location client set up and
     * true returned. Each failing step either prompts once, guarded by the asked flags, or does
     * nothing.
     */
    private boolean doWeHaveProperPermissions() {
        if (Build.VERSION.SDK_INT >= 23
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (!haveWeAskedPermissionYet) {
                // After an earlier denial the platform asks for a rationale, so the explanation
                // dialog is shown instead of the system prompt.
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showLocationExplanationMessage();
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            200);
                }
            }
        } else if (!Tools.isLocationEnabled()) {
            if (!haveWeAskedServicesYet) {
                showLocationServicesOffMessage();
            }
        } else if (!Tools.isGooglePlayServicesAvailable(getActivity())) {
            // Without Play services no location client is set up
        } else {
            setupFusedLocationProviderClient();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(channelsPresenter != null) {
            channelsPresenter.detachView();
        }
    }

    //Refresh Swiped
    @Override
    public void onRefresh() {
        channelsPresenter.pulledToRefresh();
    }

    //Items retrieved from server
    @Override
    public void swapData(final ArrayList<BaseRecyclerViewItem> items) {
        // isAdded guards against a load that finishes after the fragment has left its activity.
        if(isAdded()) {
            adapter.updateDataSet(items);
            // Clearing the search text fires afterTextChanged with an empty string, which resets
            // the filter so the new data set shows unfiltered.
            searchView.setText("");
        }

    }

    //Handle Adapter Item Click
    @Override
    public boolean onItemClick(final View view, final int position) {
        IFlexible flexible =  adapter.getItem(position);
        // Only Channel items start a selection; header rows and other items fall through with no
        // effect.
        if (flexible instanceof Channel) {
            Channel channel = (Channel) flexible;
            channelsPresenter.selectChannel(channel);
        }
        return false;
    }

    @Override
    public void accountSelected() {
        homeInterface.updateMenuViews();
        // Reached after the presenter has selected the channel. A subscriber or an admin goes on
        // to EDIT_COLLECTION, and anyone else to NO_ACTIVE_SUBSCRIPTION; both flags default to
        // false when absent.
        if (Tools.getSharedPreferences().getBoolean("hasActiveSubscription", false)
                || Tools.getSharedPreferences().getBoolean("isAdmin", false)) {
            homeInterface.switchToHomeState(HomeState.EDIT_COLLECTION);
        } else {
            homeInterface.switchToHomeState(HomeState.NO_ACTIVE_SUBSCRIPTION);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing the menu on every prepare keeps the shared toolbar free of actions while this
        // screen is shown.
        createMenu();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException if the host does not implement HomeInterface.
        homeInterface = (HomeInterface) context;
    }

    public void createMenu() {

        if(getActivity() == null) return;
        // The cast assumes the host is a BaseActivity. When the fragment is detached or the
        // toolbar is null, the method returns without changing anything.
        Toolbar toolbar = ((BaseActivity) getActivity()).toolbar;

        if(toolbar == null) return;

        Menu menu = toolbar.getMenu();

        if(menu != null) {
            menu.clear();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        homeInterface = null;
    }
}
