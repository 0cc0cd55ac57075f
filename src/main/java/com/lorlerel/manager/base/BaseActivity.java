/*
 * Base activity for the app's screens, running a fixed onCreate order: the subclass's
 * setContentView hook, ButterKnife binding, the getDataFromIntent hook, then toolbar and loading
 * view setup. Every bound view may be missing from a layout, so each helper checks for null first.
 * It also runs a "refreshing data" snackbar whose trailing dots cycle every 300 ms, hides the
 * keyboard and leaves the EventBus on destroy, and on resume tags Crashlytics with the activity
 * name and triggers the dirty wine upload check.
 */
package com.lorlerel.manager.base;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorlerel.manager.R;
import com.lorlerel.manager.tools.Tools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public class BaseActivity extends AppCompatActivity {

    /**
     * Filled by BaseActivity_ViewBinding; each field stays null when the layout lacks its id.
     */
    @BindView(R.id.loadingView)
    public View loadingView;
    @BindView(R.id.loadingViewSDV)
    public SimpleDraweeView loadingViewSDV;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    public TextView title;
    @BindView(R.id.empty_layout)
    public View emptyLayout;
    @BindView(R.id.empty_text)
    public TextView emptyText;
    @BindView(R.id.toolbar_divider)
    public View toolbarDivider;
    @BindView(R.id.empty_button)
    public Button emptyButton;
    /**
     * Non-null while the refreshing animation should run; nulling it ends the timer chain.
     */
    private Snackbar repeatingMessageSnackbar;
    private CountDownTimer repeatingMessageTimer;
    /**
     * Holds one to four dots appended to the refreshing text.
     */
    private String repeatingMessageDots = ".";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before ButterKnife.bind, which looks up views in the content already set.
        setContentView();
        ButterKnife.bind(this);
        // Intent data is read before setupLayout, so subclass overrides of the setup methods can
        // use it.
        getDataFromIntent();
        setupLayout();
    }

    /**
     * The timer is not cancelled here; its pending round finishes, repeatWork sees the null
     * snackbar and the chain stops.
     */
    public void stopRepeatingWork() {
        if (repeatingMessageSnackbar != null) {
            repeatingMessageSnackbar.dismiss();
            repeatingMessageSnackbar = null;
        }
    }

    public void startRepeatingWork() {
        // Cancels an earlier chain so two timers don't update the same snackbar at once.
        if (repeatingMessageTimer != null) {
            repeatingMessageTimer.cancel();
        }
        repeatingMessageSnackbar = Tools.showRepeatingWorkSnackBar(findViewById(android.R.id.content), getString(R.string.refreshing_data));
        repeatWork();
    }

    /**
     * Each 300 ms timer starts the next from onFinish, so the chain runs until the snackbar is
     * null or the activity is destroyed.
     */
    public void repeatWork() {
        if (repeatingMessageSnackbar != null && !isDestroyed()) {
            repeatingMessageTimer = new CountDownTimer(300, 300) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    if (repeatingMessageSnackbar != null && !isDestroyed()) {
                        // Dots grow ".", "..", "...", "...." and then wrap to ".", one step per
                        // 300 ms, so a full cycle takes 1.2 s.
                        if (repeatingMessageDots.length() < 4) {
                            repeatingMessageDots += ".";
                        } else {
                            repeatingMessageDots = ".";
                        }
                        repeatingMessageSnackbar.setText(getString(R.string.refreshing_data) + repeatingMessageDots);
                    }
                    // Called even when the update above is skipped; repeatWork's own check ends
                    // the chain.
                    repeatWork();
                }
            };
            repeatingMessageTimer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.hideKeyboard(this);
        // Errors from unregistering are swallowed, so activities that never registered can still
        // reach this.
        removeEventBus();
    }

    /**
     * Empty hook; subclasses set their layout here, or binding finds no views.
     */
    public void setContentView() {

    }

    public void getDataFromIntent() {

    }

    /**
     * Init loading view and toolbar
     */
    public void setupLayout() {
        setupToolbar();
        setupLoadingView();
    }

    public void setupLoadingView() {
        if (loadingView != null) {
            // Returning true consumes every touch, so views under the loading overlay can't be
            // tapped while it shows.
            loadingView.setOnTouchListener((view, motionEvent) -> true);
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.loading).build();
            // The loading drawable is played as an animation through Fresco as soon as it loads.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(imageRequest.getSourceUri()).setAutoPlayAnimations(true).build();
            loadingViewSDV.setController(controller);
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * Setup activity toolbar, title and home btn
     */
    public void setupToolbar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // The built-in title is hidden and home is shown as an up arrow.
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Tools.hideKeyboard(this);
            // The up arrow simply finishes this activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void hideProgressIndicator() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showProgressIndicator() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void showSnackBar(String message) {
        showSnackBar(message, false);
    }

    public void showSnackBar(String message, boolean positiveFeedback) {
        Tools.showSnackBar(findViewById(android.R.id.content), message, positiveFeedback);
    }

    public Context getContext() {
        // The activity is its own Context.
        return this;
    }

    public void toggleToolbarDivider(boolean show) {
        if (toolbarDivider != null) {
            toolbarDivider.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void registerEventBus() {
        try {
            // EventBus throws on a second registration or a class without subscriber methods; that
            // exception is ignored.
            EventBus.getDefault().register(this);
        } catch (EventBusException ignored) {
        }
    }

    public void removeEventBus() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (EventBusException ignored) {
        }
    }

    /**
     * Optional lets layouts without empty_button bind; the empty body is for subclasses to
     * override.
     */
    @OnClick(R.id.empty_button)
    @Optional
    public void emptyButtonClicked() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Crashlytics throws IllegalStateException when Firebase is not initialised; it is caught
        // so resume carries on.
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("Activity", getClass().getSimpleName());
        } catch (IllegalStateException ignored) {
        }

        // Runs on every resume, not only the first.
        checkAndRunDirtyWineUpload();
    }

    public void checkAndRunDirtyWineUpload() {
        Tools.checkAndRunManagerDirtyWineUpload();
    }
}
