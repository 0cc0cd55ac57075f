/*
 * Lists a channel's collections in a filterable RecyclerView with sticky headers and opens details
 * for the tapped collection. A CollectionsPresenter created in onViewCreated loads the channel and
 * pushes results back through the CollectionsMvpView callbacks: updateChannel sets the title and
 * swapData replaces the adapter items. The search text and the viewArchived toggle together form
 * the CollectionFilter, which is rebuilt on every change to either. The edit flag chooses the
 * adapter variation, the detail screen that is opened and the home state reported. multirate
 * suppresses the toolbar menu and is forwarded to the detail screen.
 */
package com.lorlerel.manager.sections.collections.collections;

import android.content.Context;
import android.content.Intent;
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
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.CollectionFilter;
import com.lorlerel.manager.sections.accounts.manageusers.ManageUsersActivity;
import com.lorlerel.manager.sections.collections.collection.CollectionDetailsActivity;
import com.lorlerel.manager.sections.collections.editcollection.EditCollectionActivity;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsActivity;
import com.lorlerel.manager.sections.home.HomeInterface;
import com.lorlerel.manager.sections.home.HomeState;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.multiusedialogs.MultipleChoiceDialog;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;

public class CollectionsFragment extends BaseFragment implements CollectionsMvpView, SwipeRefreshLayout.OnRefreshListener,
        FlexibleAdapter.OnItemClickListener, MultipleChoiceDialog.MultipleChoiceInterface
{
    private long channel_id;
    private boolean edit;
    private boolean multirate;

    private CollectionsPresenter collectionsPresenter;

    /**
     * Toggled from the options dialog. Every CollectionFilter built here pairs it with the current
     * search text, so neither value is lost when the other changes.
     */
    private boolean viewArchived;

    private BaseAdapter adapter;

    @BindView(R.id.recycler_view) protected RecyclerView recyclerView;
    @BindView(R.id.search_view) protected EditText searchView;
    @BindView(R.id.appBarLayout) protected View appBarLayout;
    @BindView(R.id.fast_scroller) protected FastScroller fastScroller;

    public static int ID_MENU;
    /**
     * Adapter variation used when edit is true; 0 is used otherwise.
     */
    public static int MANAGER_VARIATION = 1;

    private HomeInterface homeInterface;

    public CollectionsFragment() {}

    /**
     * Values travel in the arguments Bundle so they survive fragment recreation; getDataFromIntent
     * reads the same three keys back.
     */
    public static CollectionsFragment newInstance(long channel_id, boolean edit, boolean multirate)
    {
        CollectionsFragment fragment = new CollectionsFragment();
        Bundle args = new Bundle();
        args.putLong("channel_id", channel_id);
        args.putBoolean("edit", edit);
        args.putBoolean("multirate", multirate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getDataFromIntent()
    {
        super.getDataFromIntent();

        channel_id = getArguments().getLong("channel_id");
        edit = getArguments().getBoolean("edit");
        multirate = getArguments().getBoolean("multirate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the framework never calls onCreateOptionsMenu or onPrepareOptionsMenu for
        // this fragment.
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_collections, container, false);
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
    {
        // Multirate screens get no menu, so the options dialog below cannot be reached from them.
        if (!multirate) { inflater.inflate(R.menu.menu_channel_details, menu); }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId()==R.id.action_edit) {
            ArrayList<String> options = new ArrayList<>();
            // The archive toggle is always the first entry and optionClicked recognises it by
            // index 0. The later entries depend on permissions, so their positions shift and they
            // are matched by text instead.
            options.add(getString(viewArchived ? R.string.hide_archived_collections : R.string.view_archived_collections));

            // Editors of the selected channel or app admins may create collections. Both flags
            // default to false when absent from shared preferences.
            if (Tools.getSharedPreferences().getBoolean("selectedChannelEditor", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false)) {
                options.add(getString(R.string.new_collection));
            }
            // Only channel admins or app admins see the user-management entry.
            if (Tools.getSharedPreferences().getBoolean("selectedChannelAdmin", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false)) {
                options.add(getString(R.string.manage_users));
            }

            MultipleChoiceDialog option = MultipleChoiceDialog.newInstance(CollectionsFragment.ID_MENU, getString(R.string.options), options);
            option.show(getChildFragmentManager(), option.getClass().getSimpleName());

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void optionClicked(int id, Parcelable parcelable, int option, String string)
    {
        if (option == 0) {
            viewArchived = !viewArchived;
            // The filter is rebuilt with the current search text so that toggling archived items
            // keeps the active query.
            adapter.setFilter(new CollectionFilter(searchView.getText().toString(), viewArchived));

        } else if (string.equalsIgnoreCase(getString(R.string.new_collection))) {
            Intent intent = new Intent(getActivity(), EditCollectionActivity.class);
            intent.putExtra("channel_id", channel_id);
            startActivity(intent);

        } else if (string.equalsIgnoreCase(getString(R.string.manage_users))) {
            Intent intent = new Intent(getActivity(), ManageUsersActivity.class);
            intent.putExtra("level", 1);
            startActivity(intent);
        }
    }

    @Override
    public void setupLayout()
    {
        super.setupLayout();

        adapter = new BaseAdapter(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Edit mode renders items with MANAGER_VARIATION (1); plain viewing uses 0.
        adapter.setVariation(edit ? MANAGER_VARIATION : 0);
        adapter.handleSearchBarScrolling(layoutManager, appBarLayout);
        // The initial filter uses whatever text the search box already holds, together with the
        // current archive flag.
        adapter.setFilter(new CollectionFilter(searchView.getText().toString(), viewArchived));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));

        // Hides the keyboard on any touch of the list. Returning false leaves the event
        // unconsumed, so scrolling and item clicks still work.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            Tools.hideKeyboard(view);

            return false;
        });

        // Headers are shown from the first display and pinned while scrolling; the fast scroller
        // is attached to the same adapter.
        adapter.setDisplayHeadersAtStartUp(true)
               .setStickyHeaders(true);
        adapter.setFastScroller(fastScroller);

        swipeRefreshLayout.setOnRefreshListener(this);

        searchView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The isAdded check skips filtering after the fragment has been detached, for
                // example when text is set during teardown.
                if (isAdded()) {
                    adapter.setFilter(new CollectionFilter(s.toString(), viewArchived));
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search key is consumed: it hides the keyboard and returns true. Other
            // editor actions return false and keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
                Tools.hideKeyboard(getView());
                return true;
            }
            return false;
        });

        toggleToolbarDivider(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // createMenu inflates directly into the host activity's toolbar, so the menu appears even
        // before the framework prepares the options menu.
        setHasOptionsMenu(true);
        createMenu();

        // If the view is recreated on the same fragment instance, the old presenter is detached so
        // it stops driving this view. The new presenter's constructor starts loading immediately.
        if (collectionsPresenter != null) {
            collectionsPresenter.detachView();
        }
        collectionsPresenter = new CollectionsPresenter(channel_id, this);
    }

    @Override
    public void updateChannel()
    {
        // title can be null, so the channel name is applied only once it exists. The presenter
        // calls this only after its channel has been set.
        if (title != null) {
            title.setText(collectionsPresenter.getChannel().getName());
        }
    }

    @Override
    public void swapData(ArrayList<Collection> collections)
    {
        // Clearing the search box triggers afterTextChanged. That resets the filter to an empty
        // query with the current archive flag, so fresh data is never hidden by a stale query.
        if (isAdded()) {
            adapter.updateDataSet(collections);
            searchView.setText("");
        }
    }

    @Override
    public void notifyDatasetChanged()
    {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh()
    {
        // Clears the query first, then asks the presenter for a forced reload that skips the
        // cached database copy.
        searchView.setText("");
        collectionsPresenter.pulledToRefresh();
    }

    /**
     * Header rows and any other non-Collection items are ignored. Returning false leaves
     * FlexibleAdapter's activation state unchanged.
     */
    public boolean onItemClick(View view, int position) {
        IFlexible flexible = adapter.getItem(position);

        if (flexible instanceof Collection) {
            Collection collection = (Collection) flexible;

            if (edit) {
                Intent intent = new Intent(getActivity(), ManagerCollectionDetailsActivity.class);
                intent.putExtra("collection_id", collection.getId());
                // The channel id comes from the presenter's loaded channel, which is set before
                // any collection reaches the adapter.
                intent.putExtra("channel_id", collectionsPresenter.getChannel().getId());
                startActivity(intent);

            } else {
                Intent intent = new Intent(getActivity(), CollectionDetailsActivity.class);
                intent.putExtra("collection_id", collection.getId());
                intent.putExtra("multirate", multirate);
                intent.putExtra("channel_id", collectionsPresenter.getChannel().getId());
                startActivity(intent);
            }
        }

        return false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Detaching stops the presenter from calling into a destroyed fragment.
        if (collectionsPresenter != null) { collectionsPresenter.detachView(); }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reports edit or view mode to a host that implements HomeInterface each time the fragment
        // becomes visible.
        if (homeInterface != null) { homeInterface.homeStateChanged(edit ? HomeState.EDIT_COLLECTIONS : HomeState.VIEW_COLLECTIONS); }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Hosts that do not implement HomeInterface leave homeInterface null, and onResume then
        // skips the state report.
        if (context instanceof HomeInterface) {
            homeInterface = (HomeInterface) context;
        }
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // Rebuilds the toolbar menu whenever the framework prepares the options menu, keeping both
        // in step.
        createMenu();
    }

    /**
     * Works on BaseActivity's own toolbar, so the host must be a BaseActivity. It clears the menu
     * before inflating, so repeated calls do not duplicate items.
     */
    public void createMenu()
    {
        if (getActivity() == null) { return; }

        Toolbar toolbar = ((BaseActivity) getActivity()).toolbar;
        if (toolbar == null) { return; }

        Menu menu = toolbar.getMenu();
        if (menu != null) { menu.clear(); }

        if (!multirate) {
            toolbar.inflateMenu(R.menu.menu_channel_details);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Dropped on detach so that no state changes reach an activity that no longer hosts the
        // fragment.
        homeInterface = null;
    }
}
