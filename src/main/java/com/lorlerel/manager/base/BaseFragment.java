/*
 * Base fragment for the app's screens. Arguments are read in onCreate through getDataFromIntent,
 * before any view exists. Once the view is created, ButterKnife binds the optional toolbar,
 * empty-state, swipe-refresh and loading views, and setupLayout prepares the loading overlay and
 * then the toolbar. It carries the same snackbar, progress and dot-animated refresh helpers as
 * BaseDialogFragment, plus EventBus helpers. On every resume it redirects to ShouldUpdateActivity
 * when the shared preference shouldUpdate is set.
 */
package com.lorlerel.manager.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorlerel.manager.R;
import com.lorlerel.manager.sections.intro.ShouldUpdateActivity;
import com.lorlerel.manager.tools.Tools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public class BaseFragment extends Fragment {
    // / ViewBinding
    @BindView(R.id.toolbar) public Toolbar toolbar;
    @BindView(R.id.toolbar_divider) public View toolbarDivider;
    @BindView(R.id.toolbar_title) public TextView title;
    @BindView(R.id.swipe_container) public SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.empty_layout) public View emptyLayout;
    @BindView(R.id.empty_text) public TextView emptyText;
    @BindView(R.id.empty_button) public Button emptyButton;

    @BindView(R.id.loadingViewSDV) public SimpleDraweeView loadingViewSDV;
    @BindView(R.id.loadingView) public View loadingView;

    /**
     * Shared by startRepeatingWork, repeatWork and stopRepeatingWork; the dots cycle from one to
     * four.
     */
    public String repeatingMessageDots = ".";
    public Snackbar repeatingMessageSnackbar;
    public CountDownTimer repeatingMessageTimer;

    private Unbinder unbinder;

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the view exists, so overrides of getDataFromIntent must not touch bound
        // views.
        getDataFromIntent();
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound before setupLayout so it can use them; overrides must call super.
        unbinder = ButterKnife.bind(this, view);
        ButterKnife.bind(this, view);

        setupLayout();
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Optional
    @OnClick(R.id.empty_button)
    public void emptyButtonClicked() {}

    /**
     * Overridable hook; it sets up the loading overlay first and then the toolbar.
     */
    public void setupLayout() {
        setupLoadingView();
        setupToolbar();
    }

    /**
     * Only dismisses the snackbar; the pending timer stops on its next finish.
     */
    public void stopRepeatingWork() {
        if (repeatingMessageSnackbar != null) {
            repeatingMessageSnackbar.dismiss();
            repeatingMessageSnackbar = null;
        }
    }

    /**
     * Applies to this fragment's divider when present, and also to the host activity's divider
     * when the host is a BaseActivity.
     */
    public void toggleToolbarDivider(boolean show) {
        if (toolbarDivider!= null)
            toolbarDivider.setVisibility(show ? View.VISIBLE : View.GONE);

        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).toggleToolbarDivider(show);
        }
    }

    /**
     * Cancels any running timer, then shows the notice on the parent fragment's view when the
     * parent is attached, and on this fragment's view otherwise.
     */
    public void startRepeatingWork() {
        if (repeatingMessageTimer != null) {
            repeatingMessageTimer.cancel();
        }
        if (getParentFragment() != null && getParentFragment().isAdded()) {
            repeatingMessageSnackbar = Tools.showRepeatingWorkSnackBar(getParentFragment().getView(), getString(R.string.refreshing_data));
        } else {
            repeatingMessageSnackbar = Tools.showRepeatingWorkSnackBar(getView(), getString(R.string.refreshing_data));
        }

        repeatWork();
    }

    /**
     * One-shot 300 ms timer that re-arms itself from onFinish. The dots step ".", "..", "...",
     * "....", ".", and the chain stops once the snackbar is null or the fragment is detached.
     */
    public void repeatWork() {
        if (repeatingMessageSnackbar != null && isAdded()) {
            repeatingMessageTimer = new CountDownTimer(300, 300) {
                @Override public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    if (repeatingMessageSnackbar != null && isAdded()) {
                        if (repeatingMessageDots.length() < 4) {
                            repeatingMessageDots = repeatingMessageDots + ".";
                        } else {
                            repeatingMessageDots = ".";
                        }

                        repeatingMessageSnackbar.setText(getString(R.string.refreshing_data) + repeatingMessageDots);
                    }

                    repeatWork();
                }
            }.start();
        }
    }

    /**
     * The overlay consumes all touches. Assumes loadingViewSDV is bound whenever loadingView is.
     */
    public void setupLoadingView() {
        if (loadingView != null) {
            loadingView.setOnTouchListener((v, event) -> true);

            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithResourceId(R.drawable.loading)
                    .build();

            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(imageRequest.getSourceUri())
                    .setAutoPlayAnimations(true)
                    .build();

            loadingViewSDV.setController(controller);
        }
    }

    /**
     * Also ends a pull-to-refresh spinner, so one call clears both indicators.
     */
    public void hideProgressIndicator() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void showProgressIndicator() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    public void showSnackBar(String message) {
        showSnackBar(message, false);
    }

    /**
     * No-op once detached; the parent fragment's view is preferred when the parent is attached.
     */
    public void showSnackBar (String message, boolean positiveFeedback) {
        if (isAdded()) {
            if (getParentFragment() != null && getParentFragment().isAdded()) {
                Tools.showSnackBar(getParentFragment().getView(), message, positiveFeedback);
            } else {
                Tools.showSnackBar(getView(), message, positiveFeedback);
            }
        }
    }

    /**
     * The host activity must be an AppCompatActivity. The built-in title is hidden because the
     * layout has its own title TextView, and home-as-up shows the back arrow.
     */
    public void setupToolbar() {
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    public void getDataFromIntent() {}

    public void registerEventBus() {
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException ignored) {}
    }

    public void removeEventBus() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (EventBusException ignored) {}
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume. NEW_TASK with CLEAR_TASK discards the current task, so Back
        // cannot return here. The instanceof check stops fragments hosted by ShouldUpdateActivity
        // from relaunching it in a loop.
        if (Tools.getSharedPreferences().getBoolean("shouldUpdate", false)) {
            if (getActivity() != null) {
                if (!(getActivity() instanceof ShouldUpdateActivity)) {
                    Intent intent = new Intent(getActivity(), ShouldUpdateActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }

        try {
            // Tags crash reports with the resumed fragment's class. IllegalStateException from
            // Crashlytics is ignored so the resume still completes.
            FirebaseCrashlytics.getInstance().setCustomKey("Fragment", getClass().getSimpleName());
        } catch (IllegalStateException ignored) {}
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard as the fragment is destroyed.
        Tools.hideKeyboard(getActivity());
    }
}
