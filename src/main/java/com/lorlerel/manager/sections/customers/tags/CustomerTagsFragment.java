/*
 * Lists the selected channel's customer tags in a filterable, pull-to-refresh list and lets the
 * user add, edit and delete them. A CustomerTagsPresenter created in onViewCreated does the
 * loading and saving, and calls back through swapData, notifyDatasetChanged and scrollToTop. The
 * toolbar add action and the row edit action open CustomerTagsDialog, whose save reaches
 * saveCustomerTag and then the presenter's editCustomerTag. The row delete action opens a
 * ConfirmationDialog whose confirm reaches deleteCustomerTag. The home screen is told the TAGS
 * state on each resume while the fragment is attached to a HomeInterface context.
 */
package com.lorlerel.manager.sections.customers.tags;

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
import com.lorlerel.manager.models.CustomerTag;
import com.lorlerel.manager.sections.home.HomeInterface;
import com.lorlerel.manager.sections.home.HomeState;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;

public class CustomerTagsFragment extends BaseFragment implements CustomerTagsMvpView, SwipeRefreshLayout.OnRefreshListener, BaseAdapter.SupplementaryOnItemClickListener, ConfirmationDialog.ConfirmInterface, CustomerTagsDialog.CustomerTagDialogListener {

    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;

    @BindView(R.id.search_view)
    protected EditText searchView;

    @BindView(R.id.appBarLayout)
    protected View appBarLayout;

    @BindView(R.id.fast_scroller)
    protected FastScroller fastScroller;

    private BaseAdapter adapter;
    private CustomerTagsPresenter customerTagsPresenter;

    /**
     * Held only between onAttach and onDetach, and only when the context implements HomeInterface.
     */
    private HomeInterface homeInterface;

    public static CustomerTagsFragment newInstance() {
        CustomerTagsFragment fragment = new CustomerTagsFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customer_tags, container, false);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // This fragment is the adapter's supplementary click listener, so row actions arrive at
        // onSupplementaryItemClick.
        adapter = new BaseAdapter(emptyLayout, this, null);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        adapter.handleSearchBarScrolling(linearLayoutManager, appBarLayout);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Returns false so the list still receives the touch and scrolls; touching it only closes
        // the keyboard.
        recyclerView.setOnTouchListener((v, event) -> {
            Tools.hideKeyboard(v);
            return false;
        });

        adapter.setFastScroller(fastScroller);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Search view
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The filter is applied on every text change, including the programmatic clears in
                // swapData and onRefresh. The isAdded check skips filtering once the fragment has
                // left its activity.
                if (isAdded()) {
                    adapter.setFilter(editable.toString());
                }
            }
        });

        searchView.setOnEditorActionListener((v, actionId, event) -> {
            // The search key only closes the keyboard, because filtering already happened as the
            // text changed. Other editor actions fall through unconsumed.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
                Tools.hideKeyboard(getView());
                return true;
            }

            return false;
        });

        emptyText.setText(getString(R.string.no_customer_tags_found));
        emptyButton.setText(getString(R.string.refresh));

        toggleToolbarDivider(false);
    }

    @Override
    public void emptyButtonClicked() {
        super.emptyButtonClicked();
        // Takes the same refresh path as pull-to-refresh, with the progress indicator shown first.
        showProgressIndicator();
        customerTagsPresenter.pulledToRefresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        createMenu();

        // onViewCreated can run again for the same fragment when its view is rebuilt. The old
        // presenter is detached before the replacement is made, and the replacement's constructor
        // starts a new load.
        if (customerTagsPresenter != null) {
            customerTagsPresenter.detachView();
        }
        customerTagsPresenter = new CustomerTagsPresenter(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        createMenu();
    }

    /**
     * Puts the menu straight onto the BaseActivity toolbar. Clearing it first keeps the repeated
     * calls from onViewCreated and onPrepareOptionsMenu from stacking duplicate items.
     */
    public void createMenu() {
        if (getActivity() == null) {
            return;
        }

        Toolbar toolbar = ((BaseActivity) getActivity()).toolbar;
        if (toolbar == null) {
            return;
        }

        // Clear the menu
        Menu menu = toolbar.getMenu();
        if (menu != null) {
            menu.clear();
        } else {
            // No menu available yet, inflate and return
            toolbar.inflateMenu(R.menu.menu_imports_activity);
            return;
        }

        // Inflate the menu
        toolbar.inflateMenu(R.menu.menu_imports_activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_imports_activity, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add -> {
                // A fresh CustomerTag is passed in; the presenter creates a tag, rather than
                // editing one, when the id is not positive.
                CustomerTagsDialog customerTagsDialog = CustomerTagsDialog.newInstance(new CustomerTag(), this);
                // Shown with the child fragment manager so the dialog can also reach this fragment
                // as its parent.
                customerTagsDialog.show(getChildFragmentManager(), customerTagsDialog.getClass().getSimpleName());
                return true;
            }
            default -> {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    // MARK: - CustomerTagsMvpView

    @Override
    public void swapData(ArrayList<BaseRecyclerViewItem> items) {
        // Runs on the main thread from the presenter's handler. The search box is cleared after
        // the new data is set, so the list is shown unfiltered.
        if (isAdded()) {
            adapter.updateDataSet(items);
            searchView.setText("");
        }
    }

    // MARK: - SwipeRefreshLayout.OnRefreshListener

    @Override
    public void onRefresh() {
        // Clearing the search first keeps the refreshed list from being hidden by an old filter.
        // The presenter's forced load asks the server again even if this channel was fetched
        // before.
        searchView.setText("");
        customerTagsPresenter.pulledToRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (customerTagsPresenter != null) {
            customerTagsPresenter.detachView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (homeInterface != null) {
            homeInterface.homeStateChanged(HomeState.TAGS);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeInterface) {
            homeInterface = (HomeInterface) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        homeInterface = null;
    }

    @Override
    public void scrollToTop() {
        adapter.smoothScrollToPosition(0);
    }

    @Override
    public void onSupplementaryItemClick(int dialogNumber, int position) {
        // position comes from the adapter; rows whose item is not a CustomerTag are ignored.
        IFlexible flexibleItem = adapter.getItem(position);
        if (flexibleItem instanceof CustomerTag) {
            CustomerTag customerTag = (CustomerTag) flexibleItem;

            ConfirmationDialog confirmationDialog = null;
            // dialogNumber 0 asks to delete the tag and 1 opens it for editing; any other number
            // does nothing.
            if (dialogNumber == 0) {
                // Request code 0 and the tag travel through the confirmation dialog and come back
                // in affirmativeClicked.
                confirmationDialog = ConfirmationDialog.newInstance(0, getString(R.string.delete_tag_confirm), getString(R.string.remove), customerTag);
            } else if (dialogNumber == 1) {
                CustomerTagsDialog customerTagsDialog = CustomerTagsDialog.newInstance(customerTag, this);
                customerTagsDialog.show(getChildFragmentManager(), customerTagsDialog.getClass().getSimpleName());
            }

            if (confirmationDialog != null) {
                confirmationDialog.show(getChildFragmentManager(), confirmationDialog.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void affirmativeClicked(int requestCode, Parcelable parcel) {
        // The only confirmation this fragment shows carries a CustomerTag, so the cast holds for
        // the parcels it sent.
        CustomerTag customerTag = (CustomerTag) parcel;
        customerTagsPresenter.deleteCustomerTag(customerTag);
    }

    @Override
    public void negativeClicked(int requestCode) {

    }

    @Override
    public void notifyDatasetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void saveCustomerTag(CustomerTag customerTag) {
        // Called by CustomerTagsDialog for both new and edited tags; the presenter chooses create
        // or update from the tag's id.
        customerTagsPresenter.editCustomerTag(customerTag);
    }
}
