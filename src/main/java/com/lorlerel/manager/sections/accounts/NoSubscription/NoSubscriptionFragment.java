/*
 * Shows the screen for an account with no active subscription, where the user can open the in-app
 * chat or run the subscription check again. Button taps go to the presenter, which reports back
 * through checkForSubscriptionDone. An active result moves the host HomeActivity into
 * EDIT_COLLECTION; otherwise a snackbar says none was found. The host must implement HomeInterface
 * and be a BaseActivity, and for the success path a HomeActivity.
 */
package com.lorlerel.manager.sections.accounts.NoSubscription;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.sections.home.HomeInterface;
import com.lorlerel.manager.sections.home.HomeState;
import com.lorlerel.manager.tools.WineRing;

import io.intercom.android.sdk.Intercom;

import org.greenrobot.eventbus.EventBus;

public class NoSubscriptionFragment extends BaseFragment implements NoSubscriptionMvpView {

    private NoSubscriptionPresenter noSubscriptionPresenter;
    private HomeInterface homeInterface;

    public static NoSubscriptionFragment newInstance() {
        NoSubscriptionFragment fragment = new NoSubscriptionFragment();
        Bundle intentArguments = new Bundle();
        fragment.setArguments(intentArguments);
        return fragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_subscription, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created here and detached in onDestroy, so the check button only works
        // once the view exists.
        noSubscriptionPresenter = new NoSubscriptionPresenter(this);
        setHasOptionsMenu(true);
        createMenu();
        registerEventBus();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeEventBus();
        // The presenter is null when the view was never created, since it is only made in
        // onViewCreated.
        if (noSubscriptionPresenter != null) noSubscriptionPresenter.detachView();
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
    }

    @OnClick(R.id.find_out)
    public void openChat() {
        Intercom.client().displayMessenger();
        // After opening the messenger, posts a plain false on the default EventBus for any Boolean
        // subscribers.
        EventBus.getDefault().post(false);
    }

    @OnClick(R.id.check_again)
    public void checkAgain() {
        noSubscriptionPresenter.checkForSubscription();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Relies on onAttach having stored the host, and reports NO_ACTIVE_SUBSCRIPTION each time
        // the fragment comes back to the foreground.
        homeInterface.homeStateChanged(HomeState.NO_ACTIVE_SUBSCRIPTION);

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host activity does not implement HomeInterface.
        homeInterface = (HomeInterface) context;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        createMenu();
    }

    /**
     * Empties the host toolbar's menu so no other actions show on this screen; if the activity,
     * toolbar or menu is missing, the call just ends.
     */
    public void createMenu() {

        if (getActivity() == null) {
            return;
        }

        Toolbar toolbar = ((BaseActivity) getActivity()).toolbar;

        if (toolbar == null) {
            return;
        }

        Menu menu = toolbar.getMenu();

        if (menu == null) {
            return;
        }

        menu.clear();

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // homeInterface is only valid between onAttach and onDetach.
        homeInterface = null;
    }


    @Override
    public void checkForSubscriptionDone(boolean isActive) {

        if (isActive) {
            ((HomeActivity)getActivity()).switchToHomeState(HomeState.EDIT_COLLECTION);

        } else {
            showSnackBar(WineRing.getAppContext().getString(R.string.no_subscription_found));
        }

        // Progress is hidden in both branches, matching the showProgressIndicator call the
        // presenter makes before the check.
        hideProgressIndicator();

    }

}
