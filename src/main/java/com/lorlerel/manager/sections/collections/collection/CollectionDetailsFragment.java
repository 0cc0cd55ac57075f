/*
 * Shows one collection's wines in a grid with a header image, live text search, a sort/filter
 * dialog and pull-to-refresh. Arguments packed by newInstance are read back in getDataFromIntent.
 * onViewCreated builds a CollectionDetailsPresenter for `collection_id`, and the presenter reports
 * back through the CollectionDetailsMvpView callbacks. Sort changes flow through filterAndSort to
 * setWineSortType and into the presenter, and handleFilterButtons then reads the presenter's sort
 * type back to style the buttons. Tapping a wine opens its detail screen, while the manage menu
 * item and the empty-state button both open the manager screen for the same collection and
 * channel.
 */
package com.lorlerel.manager.sections.collections.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.snackbar.Snackbar;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.models.WineResults;
import com.lorlerel.manager.models.WineSortType;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsActivity;
import com.lorlerel.manager.sections.home.HomeInterface;
import com.lorlerel.manager.sections.home.HomeState;
import com.lorlerel.manager.sections.wine.winedetail.WineDetailActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.GridLayoutManager;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.multiusedialogs.DisplayTextDialog;
import com.lorlerel.manager.views.multiusedialogs.WineFilterDialog;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

public class CollectionDetailsFragment extends BaseFragment implements CollectionDetailsMvpView, SwipeRefreshLayout.OnRefreshListener, FlexibleAdapter.OnItemClickListener, WineFilterDialog.FilterListener {

    private long collection_id;
    private long channel_id;
    private boolean nested;
    private boolean multirate;
    /**
     * Recreated for every new view in onViewCreated; all sort state and the loaded collection live
     * here, not in the fragment.
     */
    private CollectionDetailsPresenter collectionDetailsPresenter;
    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @BindView(R.id.fast_scroller)
    protected FastScroller fastScroller;
    @BindView(R.id.collection_image)
    protected SimpleDraweeView collectionImageView;
    @BindView(R.id.search_view)
    protected EditText searchView;
    @BindView(R.id.filter_button)
    protected WRButton filterButton;
    @BindView(R.id.clear_filter_button)
    protected WRButton clearFilterButton;
    @BindView(R.id.appBarLayout)
    protected View appBarLayout;
    /**
     * Created in setupLayout, so every callback that touches it depends on setupLayout having run
     * first.
     */
    private BaseAdapter adapter;
    private Snackbar snackbar;
    /**
     * Set only when the host context implements HomeInterface and cleared in onDetach, so it may
     * be null.
     */
    private HomeInterface homeInterface;
    /**
     * Passed to `adapter.setVariation` in setupLayout.
     */
    public static final int VARIATION_VIEW = 2;

    /**
     * Seeds the dialog with the presenter's current sort type and passes this fragment as
     * listener, so a choice comes back through filterAndSort.
     */
    @OnClick(R.id.filter_button)
    public void filterClicked() {
        WineFilterDialog wineFilterDialog = WineFilterDialog.newInstance(collectionDetailsPresenter.getWineSortType(), this);
        wineFilterDialog.show(getChildFragmentManager(), wineFilterDialog.getClass().getSimpleName());
    }

    /**
     * Going through filterAndSort also hides the clear button, because the default sort type
     * reports `isDefault()`.
     */
    @OnClick(R.id.clear_filter_button)
    public void clearFilterClicked() {
        filterAndSort(WineSortType.getDefaultWineSortType());
    }

    /**
     * Values go into the arguments bundle so they survive recreation; the keys must match those
     * read in getDataFromIntent.
     */
    public static CollectionDetailsFragment newInstance(long collection_id, long channel_id, boolean nested, boolean multirate) {
        CollectionDetailsFragment fragment = new CollectionDetailsFragment();
        Bundle args = new Bundle();
        args.putLong("collection_id", collection_id);
        args.putLong("channel_id", channel_id);
        args.putBoolean("nested", nested);
        args.putBoolean("multirate", multirate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        collection_id = getArguments().getLong("collection_id");
        channel_id = getArguments().getLong("channel_id");
        nested = getArguments().getBoolean("nested");
        multirate = getArguments().getBoolean("multirate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collection_details, container, false);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        adapter = new BaseAdapter(this);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), adapter);
        adapter.handleSearchBarScrolling(layoutManager, appBarLayout);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Item spacing uses the same `padding_outside` dimension that collectionUpdated uses as
        // top padding.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Returning false leaves the touch unconsumed, so scrolling and item clicks still work
        // after the keyboard is hidden.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            Tools.hideKeyboard(view);
            return false;
        });

        adapter.setAnimationEntryStep(false);
        adapter.setAnimationOnForwardScrolling(true);
        adapter.setAnimationOnReverseScrolling(true);

        adapter.setVariation(VARIATION_VIEW);
        adapter.setFastScroller(fastScroller);

        swipeRefreshLayout.setOnRefreshListener(this);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering is skipped while the fragment is not added, including when the text is
                // changed programmatically at such a time.
                if (isAdded()) {
                    // The whole current text is the filter on every change, so clearing the box
                    // (as swapData and onRefresh do) removes any filter.
                    adapter.setFilter(s.toString());
                }
            }
        });

        searchView.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Search results already update on each keystroke, so the search action only hides the
            // keyboard and is consumed.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
                Tools.hideKeyboard(getView());
                return true;
            }
            return false;
        });
        emptyText.setText(getString(R.string.no_wines_added));
        emptyButton.setText(getString(R.string.manage));
    }

    @Override
    public void emptyButtonClicked() {
        super.emptyButtonClicked();
        Intent intent = new Intent(getActivity(), ManagerCollectionDetailsActivity.class);
        // `FLAG_ACTIVITY_CLEAR_TOP` reuses an existing manager activity in the task and closes any
        // activities above it, instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("collection_id", collection_id);
        intent.putExtra("channel_id", channel_id);
        startActivity(intent);
    }

    /**
     * Presenter callback at the end of a load: it re-enables filtering and pull-to-refresh and
     * dismisses any pending snackbar.
     */
    @Override
    public void collectionFinishedLoading() {
        filterButton.setEnabled(true);
        swipeRefreshLayout.setEnabled(true);
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed for onCreateOptionsMenu to be called; createMenu below also fills the host
        // toolbar directly.
        setHasOptionsMenu(true);
        // The presenter is created per view and detached when replaced or in onDestroy. It uses
        // collection_id, so the arguments must already be read.
        if (collectionDetailsPresenter != null) {
            collectionDetailsPresenter.detachView();
        }
        collectionDetailsPresenter = new CollectionDetailsPresenter(collection_id, this);
        createMenu();
    }

    /**
     * Results are ignored when null or when the fragment is detached. Header mode follows the
     * collection's `isDisplayGroupHeadings`, and the empty layout shows only when the updated
     * adapter has no items.
     */
    @Override
    public void swapData(WineResults wineResults) {
        if (isAdded() && wineResults != null) {
            // Reads the presenter's collection, so that collection must be loaded before results
            // arrive.
            if (collectionDetailsPresenter.getCollection().isDisplayGroupHeadings()) {
                adapter.setDisplayHeadersAtStartUp(true);
                adapter.setStickyHeaders(true);
            } else {
                adapter.setStickyHeaders(false);
                adapter.hideAllHeaders();
            }
            adapter.updateDataSet(wineResults.getFilteredWines());

            if (adapter.getItemCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
            // Cleared after the data set is replaced, so the watcher resets the adapter filter
            // over the new data.
            searchView.setText("");
        }
    }

    /**
     * Scrolls to the top first so the reordered list is seen from its start, then shows progress
     * while the presenter reloads.
     */
    public void setWineSortType(WineSortType wineSortType) {
        recyclerView.scrollToPosition(0);
        showProgressIndicator();
        collectionDetailsPresenter.setWineSortType(wineSortType);
    }

    /**
     * Keeps whatever items are already shown and only toggles the empty layout; for example, with
     * 0 items the empty layout becomes visible.
     */
    @Override
    public void error() {
        if (adapter.getItemCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The collection is handed to the adapter, and when nested the host activity's title shows its
     * name.
     */
    @Override
    public void collectionUpdated(Collection collection) {
        adapter.setPassedObject(collection);
        if (nested) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).title.setText(collectionDetailsPresenter.getCollection().getName());
            }
        }
        // The image is requested at full screen width and 130dp converted to pixels high.
        Tools.showImage(collectionImageView, collection.getImage(), Tools.getScreenWidth(), Tools.convertDpToPixel(130.0f));

        // Blind collections hide search and both filter buttons; no branch here shows them again.
        if (collection.isBlind()) {
            searchView.setVisibility(View.GONE);
            filterButton.setVisibility(View.GONE);
            clearFilterButton.setVisibility(View.GONE);
        }

        // With group headings the list has no top padding; otherwise it gets `padding_outside` at
        // the top.
        if (collectionDetailsPresenter.getCollection().isDisplayGroupHeadings()) {
            recyclerView.setPadding(0, 0, 0, 0);
        } else {
            recyclerView.setPadding(0, (int) getResources().getDimension(R.dimen.padding_outside), 0, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_manage) {
            Intent intent = new Intent(getActivity(), ManagerCollectionDetailsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("collection_id", collection_id);
            intent.putExtra("channel_id", channel_id);
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the loaded collection's name and description in a dialog; it needs the presenter's
     * collection to be present.
     */
    public void showCollectionDetails() {
        DisplayTextDialog displayTextDialog = DisplayTextDialog.newInstance(collectionDetailsPresenter.getCollection().getName(), collectionDetailsPresenter.getCollection().getDescription());
        displayTextDialog.show(getChildFragmentManager(), displayTextDialog.getClass().getSimpleName());
    }

    @Override
    public void updateWine(Wine wine) {
        adapter.updateItem(wine);
    }

    /**
     * Clearing the search first means the refreshed list is not shown through the old query.
     */
    @Override
    public void onRefresh() {
        searchView.setText("");
        collectionDetailsPresenter.pulledToRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (collectionDetailsPresenter != null) {
            collectionDetailsPresenter.detachView();
        }
    }

    @Override
    public boolean onItemClick(View view, int i) {
        IFlexible iFlexible = adapter.getItem(i);
        // Only Wine items with a positive id open details; any other item type, or an id of 0 or
        // below, does nothing.
        if (iFlexible instanceof Wine) {
            Wine wine = (Wine) iFlexible;

            if (wine.getId() > 0) {
                Intent intent = new Intent(getActivity(), WineDetailActivity.class);
                // The detail screen is keyed by the wine's ordering id, not the wine id, plus the
                // collection context flags.
                intent.putExtra("orderingId", wine.getOrdering().getId());
                intent.putExtra("collection_id", collection_id);
                intent.putExtra("inCollection", true);
                intent.putExtra("multirate", multirate);
                startActivity(intent);
            }
        }
        // Returns false in every case, including after opening the detail screen.
        return false;
    }

    /**
     * Called by the filter dialog and the clear button. The sort must be set before
     * handleFilterButtons, which reads the sort type back from the presenter.
     */
    @Override
    public void filterAndSort(WineSortType wineSortType) {
        setWineSortType(wineSortType);
        handleFilterButtons();
    }

    /**
     * A default sort shows the plain label in the action colour and hides the clear button;
     * anything else shows the "on" label in the selected colour and shows it.
     */
    public void handleFilterButtons() {
        if (collectionDetailsPresenter.getWineSortType().isDefault()) {
            filterButton.setText(getString(R.string.filter));
            filterButton.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.action));
            clearFilterButton.setVisibility(View.GONE);
        } else {
            filterButton.setText(getString(R.string.filter_on));
            filterButton.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.selected));
            clearFilterButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the host home screen that a collection is being viewed, on every resume.
        if (homeInterface != null) {
            homeInterface.homeStateChanged(HomeState.VIEW_COLLECTION);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Multirate mode never gets the manage menu, here or in createMenu.
        if (!multirate) {
            inflater.inflate(R.menu.menu_view_collection, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeInterface) {
            homeInterface = (HomeInterface) context;
        }
    }

    /**
     * Rebuilds the host toolbar's menu directly. It returns early when there is no activity or
     * toolbar, and clears existing items so menus from a previous fragment do not remain.
     */
    public void createMenu() {
        Toolbar toolbar = null;
        if (getActivity() != null) {
            toolbar = ((BaseActivity) getActivity()).toolbar;
        }

        if (toolbar == null) {
            return;
        }

        Menu menu = toolbar.getMenu();
        if (menu != null) {
            menu.clear();
        }

        if (!multirate) {
            toolbar.inflateMenu(R.menu.menu_view_collection);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        homeInterface = null;
    }
}
