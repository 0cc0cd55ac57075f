/*
 * Runs the intro and login screen: a raw video loops in the background, and the login button first
 * expands the form, then sends the email and password to FirstPresenter. The presenter answers
 * through the FirstMvpView callbacks loginComplete, addFieldErrorBox and resetSuccess. On every
 * resume the activity checks the location permission, location services and Play services, and
 * prompts with ConfirmationDialogs. Each dialog carries an ID_* constant that affirmativeClicked
 * switches on. Once everything is available it caches the last known location in shared
 * preferences. The help and chat buttons open the Intercom messenger and register an unidentified
 * user the first time.
 */
package com.lorlerel.manager.sections.intro;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRCheckBox;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.InputTextDialog;

import io.intercom.android.sdk.Intercom;

/**
 * Acts as its own media listener, dialog listener and presenter view, so every callback arrives
 * here and shares the fields below.
 */
public class FirstActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, InputTextDialog.InputTextDialogListener, FirstMvpView, ConfirmationDialog.ConfirmInterface, MediaPlayer.OnErrorListener {

    @BindView(R.id.videoView)
    protected VideoView videoView;

    @BindView(R.id.start_chat_button)
    public WRButton startChat;

    @BindView(R.id.cellSomm)
    public TextView cellSomm;

    @BindView(R.id.login_button)
    public Button loginButton;

    @BindView(R.id.no_account_button)
    public WRButton noAccountButton;

    @BindView(R.id.back_button)
    public Button backButton;

    @BindView(R.id.forgot_password_button)
    public WRButton forgotPassword;

    @BindView(R.id.divider)
    public View divider;

    @BindView(R.id.optionsLL)
    protected LinearLayout optionsLL;

    @BindView(R.id.second_option_ll)
    protected LinearLayout optionsLL2;

    @BindView(R.id.password_input_view)
    public WRInputView passwordInputView;

    @BindView(R.id.email_input_view)
    public WRInputView emailInputView;

    @BindView(R.id.show_password)
    public WRCheckBox wrCheckBox;

    /**
     * Set in onRequestPermissionsResult and consumed in the next onResume, so the denial dialog is
     * shown from resume rather than from the permission callback.
     */
    private boolean showPermissionDeniedMessage;

    /**
     * Make the permission request and the services prompt appear at most once per activity
     * instance; they are plain fields and are not put in the saved state here.
     */
    private boolean haveWeAskedPermissionYet, haveWeAskedServicesYet;

    private FirstPresenter firstPresenter;

    private FusedLocationProviderClient fusedLocationProviderClient;

    /**
     * Dialog ids passed to ConfirmationDialog.newInstance; affirmativeClicked routes the positive
     * button by these values.
     */
    private static final int ID_POST_DENIAL = 1, ID_RESET = 0, ID_LOCATION_SERVICES = 2, ID_LOCATION_EXPLANATION = 3,
            ID_NO_ACCESS = 4;

    /**
     * Returns the form to its starting layout: clears both inputs, shows only the login button
     * with the password field, and hides the back button, options and chat button. noAcClicked
     * reuses this.
     */
    @OnClick(R.id.back_button)
    public void backClicked() {
        emailInputView.setText("");
        passwordInputView.setText("");
        loginButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        optionsLL.setVisibility(View.GONE);
        startChat.setVisibility(View.GONE);
        passwordInputView.setVisibility(View.VISIBLE);
        optionsLL2.setVisibility(View.VISIBLE);
        // IME_ACTION_NEXT makes the email keyboard's action key move on instead of submitting.
        emailInputView.getWrEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        emailInputView.clearFocus();
        passwordInputView.performClick();
        Tools.hideKeyboard(this);
    }

    @OnClick(R.id.helpButton)
    public void startChatClicked() {
        // The "registeredWithIntercom" flag makes registerUnidentifiedUser run only on the first
        // chat open; commit writes the flag synchronously before registering.
        if (Tools.getSharedPreferences().getBoolean("registeredWithIntercom", false)) {
            Intercom.client().displayMessenger();
        } else {
            Tools.getSharedPreferences().edit()
                    .putBoolean("registeredWithIntercom", true)
                    .commit();
            Intercom.client().registerUnidentifiedUser();
            Intercom.client().displayMessenger();
        }
    }

    @OnClick(R.id.start_chat_button)
    public void startChatClicked1() {
        startChatClicked();
    }

    /**
     * Opens the email input dialog; its submit comes back through submitButtonWasPressed, which
     * hands the email to the presenter.
     */
    @OnClick(R.id.forgot_password_button)
    public void pwClicked() {
        InputTextDialog inputTextDialog = InputTextDialog.newInstance(getString(R.string.email),
                getString(R.string.reset_message), 2,
                getString(R.string.enter_email), getString(R.string.reset_password));
        inputTextDialog.show(getSupportFragmentManager(), inputTextDialog.getClass().getSimpleName());
    }

    @OnClick(R.id.no_account_button)
    public void noAcClicked() {
        backClicked();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Marks the app as already run, so "first_time" reads false from this point on.
        super.onCreate(savedInstanceState);
        //Shared prefs that determines if this is the first time running the app or not.
        Tools.getSharedPreferences().edit().putBoolean("first_time", false).apply();

        firstPresenter = new FirstPresenter(this);
    }

    @Override
    public void setContentView() {
        super.setContentView();
        // Calls the base version first, then inflates this screen's layout.
        setContentView(R.layout.activity_first);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // Hides the keyboard on any touch of the root view; returning false leaves the touch
        // unconsumed so normal handling continues.
        findViewById(android.R.id.content).getRootView().findViewById(R.id.rootview).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Tools.hideKeyboard(FirstActivity.this);
                return false;
            }
        });

        // Checked passes TYPE_CLASS_TEXT so the password shows as plain text; unchecked passes 3
        // back to setKeyboardType.
        wrCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                passwordInputView.setKeyboardType(InputType.TYPE_CLASS_TEXT);
            } else {
                passwordInputView.setKeyboardType(3);
            }
        });

        // The login button does two things: while optionsLL is GONE a press only reveals the back
        // button, forgot-password button and options; once they are visible a press validates and
        // submits the fields.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.login_button:
                        if (optionsLL.getVisibility() == View.GONE) {
                            noAccountButton.setText(getString(R.string.no_account));
                            forgotPassword.setVisibility(View.VISIBLE);
                            backButton.setVisibility(View.VISIBLE);
                            optionsLL.setVisibility(View.VISIBLE);

                        } else {
                            firstPresenter.validateFields(false, emailInputView.getText(), passwordInputView.getText());
                        }
                        break;
                }
            }
        };

        loginButton.setOnClickListener(clickListener);

        // Builds an android.resource URI so VideoView can play the raw home_animation resource
        // from this package.
        String path = "android.resource://" + this.getPackageName() + "/" + R.raw.home_animation;

        videoView.setVideoURI(Uri.parse(path));
        // Completion restarts playback, so the video loops; onError stops it instead.
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);

        // Re-applies fullscreen whenever the root layout changes, for example when the soft
        // keyboard opens or closes.
        findViewById(android.R.id.content).getRootView().findViewById(R.id.rootview).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                findViewById(android.R.id.content).getRootView().findViewById(R.id.rootview).getWindowVisibleDisplayFrame(r);

                int screenHeight = findViewById(android.R.id.content).getRootView().findViewById(R.id.rootview).getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // Example: screen height 2000 and r.bottom 1200 gives keypadHeight 800, which is
                // above 300 (15%), so the keyboard counts as open; both branches hide the status
                // bar.
                if (keypadHeight > screenHeight * 0.15) {
                    // keyboard is opened
                    FirstActivity.this.hideStatusBar();
                } else {
                    // keyboard is closed
                    FirstActivity.this.hideStatusBar();
                }
            }
        });
    }


    @Override
    public void submitButtonWasPressed(String email) {
        // Called by the input dialog with the typed email; blank input is rejected inside the
        // presenter.
        firstPresenter.resetPassword(email);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the permission and services check, then any deferred denial dialog, then restarts
        // the video, which onCreate's flow never started.
        hideStatusBar();
        doWeHaveProperPermissions();

        if(showPermissionDeniedMessage) {
            showPermissionDeniedMessage = false;
            showPermissionDeniedMessage();
        }

        videoView.start();

    }

    /**
     * Returns true only when fine location is granted (or the device is below API 23), location is
     * enabled and Play services are available; only in that case is the location client set up.
     */
    private boolean doWeHaveProperPermissions() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            // With location off, the settings prompt is shown once; later resumes return false
            // without prompting again.
            if (!Tools.isLocationEnabled()) {
                if (!haveWeAskedServicesYet) {
                    showLocationServicesOffMessage();
                }
                return false;
            } else {
                if (!Tools.isGooglePlayServicesAvailable(this))
                    return false;
                else
                    setupFusedLocationProviderClient();
            }
            return true;
        } else {
            if (!haveWeAskedPermissionYet) {
                // If the system advises a rationale, the explanation dialog is shown and its Allow
                // button makes the request; otherwise the request goes straight out with code 200.
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showLocationExplanationMessage();
                } else {
                    haveWeAskedPermissionYet = true;
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
                }
            }
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200: {
                // Only grantResults[0], the fine location result, is checked; an empty array from
                // a cancelled request counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Do nothing, continue as usual.
                } else {
                    showPermissionDeniedMessage = true;
                    Log.e(this.getClass().getSimpleName(), "Denied.");
                }
            }
        }
    }


    public void showLocationExplanationMessage() {
        // Each prompt sets its asked flag before showing, so resumes while the dialog is up do not
        // stack more dialogs.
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
        haveWeAskedPermissionYet = true;
        ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(ID_POST_DENIAL,
                getString(R.string.location_allow_fail), getString(R.string.settings));
        confirmationDialog.show(getSupportFragmentManager(), confirmationDialog.getClass().getSimpleName());
    }

    private void setupFusedLocationProviderClient() {
        // The client is created once per activity; because getLastKnownLocation runs only at
        // creation, later resumes do not refresh the stored location.
        if (fusedLocationProviderClient == null) {
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
            getLastKnownLocation();
        }
    }

    public void getLastKnownLocation() {

        if (fusedLocationProviderClient != null) {
            try {
                // Binding the listener to the activity removes it when the activity stops, so a
                // late result does not touch a stopped screen.
                fusedLocationProviderClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // Got last known location. In some rare situations this can be null.
                                if (location != null) {
                                    //Update location in shared prefs.
                                    Tools.getSharedPreferences().edit()
                                            .putFloat("mostRecentLat", (float) location.getLatitude())
                                            .apply();
                                    // Latitude, longitude and accuracy are stored as floats in
                                    // three separate apply calls, narrowing the doubles from
                                    // Location.
                                    Tools.getSharedPreferences().edit()
                                            .putFloat("mostRecentLon", (float) location.getLongitude())
                                            .apply();
                                    Tools.getSharedPreferences().edit()
                                            .putFloat("mostRecentAcc", location.getAccuracy())
                                            .apply();

                                } else {
                                    // A null last location, for example with no recent fix, shows
                                    // the failure snackbar instead of storing values.
                                    showSnackBar(getString(R.string.location_fail), false);
                                    hideProgressIndicator();
                                }
                            }
                        });
            } catch (SecurityException | IllegalArgumentException s) {
                //fail silently
            }

        }

    }

    public void hideStatusBar() {
        // FLAG_FULLSCREEN hides the status bar; showStatusBar clears the same flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void showStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Restarting from the completion callback is what makes the background video repeat.
        this.videoView.start();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    @Override
    public void loginComplete() {

        // The user is allowed into HomeActivity only with merchant access or a personal cellar;
        // otherwise a dialog explains this, and its button opens chat through ID_NO_ACCESS.
        if (Tools.getUser().isHasMerchantAccess() || Tools.getUser().isHasPersonalCellar()) {
            Intent initialLoadIntent = new Intent(this, InitialLoad.class);
            // Queues InitialLoad with job id 0 on the application context, so the work is not tied
            // to this activity, which finishes right after.
            JobIntentService.enqueueWork(WineRing.getAppContext(), InitialLoad.class, 0, initialLoadIntent);
            Intent intent = new Intent(this, HomeActivity.class);
            // NEW_TASK with CLEAR_TASK leaves HomeActivity as the only activity in the task, so
            // Back cannot return to login.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(ID_NO_ACCESS, getString(R.string.no_merchant_access_explained), getString(R.string.chat));
            confirmationDialog.show(getSupportFragmentManager(), confirmationDialog.getClass().getSimpleName());
        }
    }

    @Override
    public void addFieldErrorBox(String field) {
        // Picks the input whose current text equals the value ignoring case; the presenter passes
        // the blank value itself, and the email field is tried first when both match.
        if (field.equalsIgnoreCase(emailInputView.getText())) {
            emailInputView.addErrorBox();
        } else if (field.equalsIgnoreCase(passwordInputView.getText())) {
            passwordInputView.addErrorBox();
        }
    }

    @Override
    public void affirmativeClicked(int id, Parcelable value) {
        Intent intent;
        switch (id) {
            // After a successful reset, opens a chooser of email apps; with none installed the
            // exception is only logged.
            case ID_RESET:
                try {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_APP_EMAIL);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, getString(R.string.choose_email_client)));
                } catch (ActivityNotFoundException e) {
                    Log.e(this.getClass().getSimpleName(), "No email client.");
                }
                break;
            case ID_LOCATION_SERVICES:
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            case ID_POST_DENIAL:
                // Opens this app's system details page through a package: URI, so the user can
                // grant the denied permission there.
                intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                break;
            case ID_LOCATION_EXPLANATION:
                // Uses the same request code 200 as the direct request, so the result goes through
                // the same onRequestPermissionsResult branch.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
                break;
            case ID_NO_ACCESS:
               startChatClicked();
        }
    }

    @Override
    public void negativeClicked(int id) {

    }

    @Override
    public void resetSuccess() {
        // Adds the dialog with commitAllowingStateLoss instead of show, so it still commits if the
        // activity state was already saved when the presenter's result arrived.
        ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(ID_RESET,
                getString(R.string.reset_success), getString(R.string.check_your_email));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(confirmationDialog, confirmationDialog.getClass().getSimpleName());
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the view binding's unbind sets videoView to null.
        if (videoView != null) {
            videoView.suspend();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Stops playback through the view, which releases its own player.
        videoView.stopPlayback();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // and restart the failed video.
        return true;
    }
}
