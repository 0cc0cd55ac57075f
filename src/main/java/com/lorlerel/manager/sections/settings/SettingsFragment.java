package com.lorlerel.manager.sections.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.sections.home.HomeInterface;
import com.lorlerel.manager.sections.home.HomeState;
import com.lorlerel.manager.sections.intro.FirstActivity;
import com.lorlerel.manager.sections.settings.changeavatar.ChangeAvatarActivity;
import com.lorlerel.manager.sections.settings.changeemail.ChangeEmailActivity;
import com.lorlerel.manager.sections.settings.changeinfo.ChangeInfoActivity;
import com.lorlerel.manager.sections.settings.changepassword.ChangePasswordActivity;
import com.lorlerel.manager.tools.Tools;

/**
 * The drawer's Settings: opens the screens that change the signed-in user's avatar, profile info,
 * email and password, and logs out. Those screens report success on the EventBus, which
 * HomeActivity shows as a snackbar.
 */
public class SettingsFragment extends BaseFragment {

    private SettingsState settingsState;
    private HomeInterface homeInterface;

    /**
     * The state goes in the arguments, so a recreated fragment keeps it. Only MAIN exists.
     */
    public static SettingsFragment newInstance(SettingsState settingsState) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putSerializable("settingsState", settingsState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        settingsState = (SettingsState) getArguments().getSerializable("settingsState");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        view.findViewById(R.id.settings_change_avatar).setOnClickListener(v -> startActivity(new Intent(getActivity(), ChangeAvatarActivity.class)));
        view.findViewById(R.id.settings_change_info).setOnClickListener(v -> startActivity(new Intent(getActivity(), ChangeInfoActivity.class)));
        view.findViewById(R.id.settings_change_email).setOnClickListener(v -> startActivity(new Intent(getActivity(), ChangeEmailActivity.class)));
        view.findViewById(R.id.settings_change_password).setOnClickListener(v -> startActivity(new Intent(getActivity(), ChangePasswordActivity.class)));
        view.findViewById(R.id.settings_log_out).setOnClickListener(v -> logOutClicked());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed so onPrepareOptionsMenu runs and clears the toolbar menu each time it is
        // prepared.
        setHasOptionsMenu(true);
        createMenu();
    }

    /**
     * Wipes the local data and session, as a refused session refresh does, and opens the log-in
     * screen in a fresh task.
     */
    public void logOutClicked() {
        Tools.clearAllData();

        Intent intent = new Intent(getActivity(), FirstActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        homeInterface.homeStateChanged(HomeState.SETTINGS);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement HomeInterface.
        homeInterface = (HomeInterface) context;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        createMenu();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        homeInterface = null;
    }

    /**
     * Clears items other screens left on the activity toolbar; this screen has none.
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
        if (menu != null) {
            menu.clear();
        }
    }
}
