/*
 * Shows the permission entries for one scope (level 0, 1 or any other value) in a searchable,
 * pull-to-refresh list and sends every user action to a ManageUsersPresenter. onViewCreated
 * creates the presenter with the level from the fragment arguments, and the presenter's
 * constructor starts a load at once. Results come back through swapData. The toolbar's add action
 * and the row buttons open PermissionDialog or ConfirmationDialog. Their callbacks, savePermission
 * and affirmativeClicked, go on to the presenter's editPermission and deletePermission. On resume
 * the host is told which home state is showing, but only when the host implements HomeInterface.
 */
package com.lorlerel.manager.sections.accounts.manageusers;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Permission;
import com.lorlerel.manager.sections.home.HomeInterface;
import com.lorlerel.manager.sections.home.HomeState;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;

public class ManageUsersFragment extends BaseFragment implements ManageUsersMvpView, SwipeRefreshLayout.OnRefreshListener,
        BaseAdapter.SupplementaryOnItemClickListener, PermissionDialog.PermissionDialogListener, ConfirmationDialog.ConfirmInterface {

    protected @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    protected @BindView(R.id.search_view)
    EditText searchView;
    protected @BindView(R.id.appBarLayout)
    View appBarLayout;
    protected @BindView(R.id.fast_scroller)
    FastScroller fastScroller;

    /**
     * Rebuilt each time the view is created, and detached in onDestroy.
     */
    private ManageUsersPresenter manageUsersPresenter;
    private BaseAdapter adapter;
    /**
     * Set only when the attaching context implements HomeInterface, and cleared in onDetach so no
     * dead host is kept.
     */
    private HomeInterface homeInterface;

    /**
     * Scope selector passed to the presenter and to new Permission objects: 0 and 1 get their own
     * home states, and any other value falls to the presenter's collection branch.
     */
    private int level = 0;

    /**
     * Keeps the level in the arguments bundle so it survives fragment recreation;
     * getDataFromIntent reads it back.
     */
    public static ManageUsersFragment newInstance(int level){
        ManageUsersFragment manageUsersFragment = new ManageUsersFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("level", level);
        manageUsersFragment.setArguments(bundle);
        return manageUsersFragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // Needs the bundle that newInstance sets; a fragment built any other way has no arguments
        // to read here.
        level = getArguments().getInt("level");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_users, container, false);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // The fragment is passed as the row-button listener, so button taps arrive in
        // onSupplementaryItemClick.
        adapter = new BaseAdapter(emptyLayout, ManageUsersFragment.this, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter.handleSearchBarScrolling(layoutManager, appBarLayout);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // The padding_outside dimension is cast from float pixels to int, so any fraction is
        // dropped, giving the gap between rows.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int)recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Returning false leaves the touch unconsumed, so the list still scrolls while the
        // keyboard closes.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            Tools.hideKeyboard(view);
            return false;
        });

        adapter.setFastScroller(fastScroller);

        swipeRefreshLayout.setOnRefreshListener(ManageUsersFragment.this);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text can change after the fragment leaves its activity; the guard stops
                // filtering on a detached fragment.
                if (isAdded()){
                    adapter.setFilter(editable.toString());
                }
            }
        });

        searchView.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search key is consumed; other editor actions return false and keep their
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
                Tools.hideKeyboard(getView());
                return true;
            }
            return false;
        });

        emptyText.setText(getString(R.string.no_users));
        emptyButton.setText(getString(R.string.refresh));

        toggleToolbarDivider(false);
    }

    @Override
    public void emptyButtonClicked() {
        // Retrying from the empty state forces a network fetch, not a reread of the local cache.
        super.emptyButtonClicked();
        showProgressIndicator();
        manageUsersPresenter.pulledToRefresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        createMenu();
        // Detaches any presenter left from an earlier view before the new one starts its own load.
        if (manageUsersPresenter != null) {
            manageUsersPresenter.detachView();
        }
        manageUsersPresenter = new ManageUsersPresenter(ManageUsersFragment.this, level);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        createMenu();
    }

    /**
     * Clears the toolbar menu before inflating, so repeated calls from onViewCreated and
     * onPrepareOptionsMenu do not stack duplicate items.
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

        toolbar.inflateMenu(R.menu.menu_imports_activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_imports_activity, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add:
                // A Permission built only from the level goes through the same dialog as an edit;
                // the presenter creates on the server when the id is not positive and updates
                // otherwise.
                PermissionDialog permissionDialog = PermissionDialog.newInstance(new Permission(level), ManageUsersFragment.this);
                permissionDialog.show(getChildFragmentManager(), permissionDialog.getClass().getSimpleName());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void swapData(ArrayList<BaseRecyclerViewItem> baseRecyclerViewItems) {
        // Presenter results can arrive after the fragment is removed, so the adapter is only
        // touched while added.
        if (isAdded()){
            adapter.updateDataSet(baseRecyclerViewItems);
            // Clearing the search fires afterTextChanged with an empty filter, so the whole new
            // list is shown.
            searchView.setText("");
        }
    }

    @Override
    public void onRefresh() {
        // Resets the filter first so the refreshed list is not shown narrowed by an old query.
        searchView.setText("");
        manageUsersPresenter.pulledToRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (manageUsersPresenter != null){
            manageUsersPresenter.detachView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (homeInterface != null){
            // Level 0 maps to MANAGE_USERS and 1 to MANAGE_CHANNEL_USERS; any other level reports
            // no state.
            if (level == 0){
                homeInterface.homeStateChanged(HomeState.MANAGE_USERS);
            } else if (level == 1){
                homeInterface.homeStateChanged(HomeState.MANAGE_CHANNEL_USERS);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeInterface){
            homeInterface = (HomeInterface) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        homeInterface = null;
    }

    @Override
    public void onSupplementaryItemClick(int buttonIndex, int position) {
        IFlexible flexible = adapter.getItem(position);

        // Only Permission rows react to their buttons; other item types are ignored.
        if (flexible instanceof Permission) {
            Permission permission = (Permission)flexible;

            // buttonIndex is the row action: 0 asks to remove the user, 1 opens the permission
            // editor.
            if (buttonIndex == 0) {
                // The permission travels inside the dialog and comes back as the Parcelable in
                // affirmativeClicked.
                ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(0, getString(R.string.sure_remove_user), getString(R.string.remove), permission);
                confirmationDialog.show(getChildFragmentManager(), confirmationDialog.getClass().getSimpleName());
            } else if (buttonIndex == 1){
                PermissionDialog permissionDialog = PermissionDialog.newInstance(permission, ManageUsersFragment.this);
                permissionDialog.show(getChildFragmentManager(), permissionDialog.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void affirmativeClicked(int i, Parcelable parcelable) {
        // The cast holds because the only confirmation dialog opened here carries a Permission;
        // the int argument is not used.
        Permission permission = (Permission)parcelable;
        manageUsersPresenter.deletePermission(permission);
    }

    @Override
    public void savePermission(Permission permission) {
        manageUsersPresenter.editPermission(permission);
    }

    @Override
    public void negativeClicked(int i) {

    }
}
