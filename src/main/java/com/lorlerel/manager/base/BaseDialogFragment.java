/*
 * Base dialog for the app's screens. It binds views with ButterKnife once the subclass has created
 * its view, runs the getDataFromIntent and then the setupLayout hooks, and unbinds when the view
 * is destroyed. It offers a touch-blocking animated loading overlay and snackbars shown on the
 * parent fragment's view when there is one. It also has a refresh notice whose trailing dots
 * advance on a 300 ms timer, plus keyboard helpers. The snackbar and timer fields are shared by
 * startRepeatingWork, repeatWork and stopRepeatingWork.
 */
package com.lorlerel.manager.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.lorlerel.manager.R;
import com.lorlerel.manager.tools.Tools;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Trailing dots for the refresh notice; the count cycles from one to four.
     */
    private String repeatingMessageDots = ".";

    @BindView(R.id.loadingViewSDV) public SimpleDraweeView loadingViewSDV;

    @BindView(R.id.loadingView) public View loadingView;

    private Snackbar repeatingMessageSnackbar;
    private CountDownTimer repeatingMessageTimer;

    private Unbinder unbinder;

    public BaseDialogFragment() {
        // Normal dialog style drawn with the app's Dialog theme.
        setStyle(STYLE_NORMAL, R.style.Dialog);
    }

    /**
     * Returns no view, so subclasses must override this to inflate a layout. Without a view,
     * onViewCreated and the bindings never run.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    /**
     * Overrides must call super, because the views are bound here before the hooks that read them.
     */
    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        unbinder = ButterKnife.bind(this, view);
        ButterKnife.bind(this, view);

        getDataFromIntent();
        setupLayout();
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, the bound fields are null, so the helpers below treat a null loadingView as
        // having no overlay.
        unbinder.unbind();
    }

    /**
     * The touch listener consumes every touch, so controls under the overlay cannot be used while
     * it shows. Assumes loadingViewSDV is bound whenever loadingView is.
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
     * Empty hook for subclasses to read their arguments; it runs before setupLayout.
     */
    public void getDataFromIntent() {}

    public void setupLayout() {
        setupLoadingView();
    }

    public void hideProgressIndicator() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }

    public void showProgressIndicator() {
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    public void showSnackBar(String message) {
        showSnackBar(message, false);
    }

    /**
     * Does nothing once detached. The parent fragment's view is preferred, so the message appears
     * on the enclosing screen.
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
     * Leaves the timer running. Its next finish sees the null snackbar, and the chain stops.
     */
    public void stopRepeatingWork() {
        if (repeatingMessageSnackbar != null) {
            repeatingMessageSnackbar.dismiss();
            repeatingMessageSnackbar = null;
        }
    }

    /**
     * Cancels any earlier timer so two chains do not both update the same text.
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
     * A 300 ms CountDownTimer does its work once in onFinish, which calls repeatWork again to form
     * a loop. The dots go ".", "..", "...", "....", then back to ".", one step every 300 ms. The
     * loop ends when the snackbar is cleared or the dialog is detached, because no new timer is
     * started then.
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

    public void showKeyboard() {
        if (getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            // Shows the keyboard for the view that currently has focus in this dialog.
            View focused = getView() != null ? getView().findFocus() : null;
            if (focused != null) imm.showSoftInput(focused, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Hides the keyboard for this dialog's window. It does nothing without a context.
     */
    public void closeKeyboard() {
        if (getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView() != null ? getView().getWindowToken() : null, 0);
        }
    }
}
