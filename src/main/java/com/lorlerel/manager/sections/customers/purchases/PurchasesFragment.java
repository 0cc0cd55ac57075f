/*
 * Shows a customer's purchases in a searchable list with sticky headers, fast scrolling and
 * pull-to-refresh. When its view is created it builds a PurchasesPresenter, which starts loading
 * at once. The presenter calls back through showAllCurrentCustomerData, and the fragment then
 * pulls the presenter's current list into the adapter. Search text filters that list locally,
 * while a pulled refresh or the empty state's button asks the presenter to reload from the server.
 * Tapping a purchase row opens the wine detail screen for that row's wine.
 */
package com.lorlerel.manager.sections.customers.purchases;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.home.HomeInterface;
import com.lorlerel.manager.sections.home.HomeState;
import com.lorlerel.manager.sections.wine.winedetail.WineDetailActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

public class PurchasesFragment extends BaseFragment implements PurchasesMvpView, SwipeRefreshLayout.OnRefreshListener, FlexibleAdapter.OnItemClickListener {

    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;

    @BindView(R.id.search_view)
    protected EditText searchView;

    @BindView(R.id.appBarLayout)
    protected View appBarLayout;

    @BindView(R.id.fast_scroller)
    protected FastScroller fastScroller;

    /**
     * Created in onViewCreated, so it stays null until a view exists; onDestroy checks for that.
     */
    private PurchasesPresenter purchasesPresenter;
    private BaseAdapter adapter;
    /**
     * Set only while attached to a host that implements HomeInterface, and null otherwise.
     */
    private HomeInterface homeInterface;

    private Customer customer;


    // Intent

    public static PurchasesFragment newInstance(Customer customer) {
        // The customer travels in the arguments bundle rather than a field, because arguments
        // survive fragment recreation; getDataFromIntent reads it back under the same key.
        PurchasesFragment targetFragment = new PurchasesFragment();
        Bundle args = new Bundle();
        args.putParcelable("customer", customer);
        targetFragment.setArguments(args);
        return targetFragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        customer = getArguments().getParcelable("customer");
    }


    // Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_purchases, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Building the presenter starts the first load right away, so the customer must already be
        // set by this point.
        purchasesPresenter = new PurchasesPresenter(customer, this);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // The empty layout from the base fragment is shown when the adapter has no rows.
        adapter = new BaseAdapter(emptyLayout, null, this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Links scrolling of the list to the search bar's app bar, using the same layout manager
        // the RecyclerView is given next.
        adapter.handleSearchBarScrolling(layoutManager, appBarLayout);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Hides the keyboard on any touch of the list and returns false, so the touch still
        // reaches the list for scrolling and clicks.
        recyclerView.setOnTouchListener((v, event) -> {
            Tools.hideKeyboard(v);
            return false;
        });

        // The presenter's rows come through Tag.addHeadersToTags, and these settings show those
        // header rows from the start and pin them while scrolling.
        adapter.setDisplayHeadersAtStartUp(true);
        adapter.setStickyHeaders(true);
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
                // The isAdded check skips filtering once the fragment has left its activity, for
                // example when the text is cleared during teardown.
                if (isAdded()) {
                    // Filtering runs on every edit, so the list follows each keystroke; the search
                    // key below only dismisses the keyboard.
                    adapter.setFilter(s.toString());
                }
            }
        });

        searchView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
                Tools.hideKeyboard(getView());
                // Returning true consumes the search action, so the editor does no default
                // handling of it.
                return true;
            }
            return false;
        });

        emptyText.setText(getString(R.string.no_history_found));
        emptyButton.setText(getString(R.string.refresh));
    }

    @Override
    public void emptyButtonClicked() {
        super.emptyButtonClicked();
        // The progress indicator is shown here because the presenter's refresh path itself only
        // starts the repeating-work indicator.
        showProgressIndicator();
        purchasesPresenter.pulledToRefresh();
    }

    @Override
    public void showAllCurrentCustomerData() {
        if (isAdded()) {
            // Called on the main thread after each batch or full load; the adapter gets the
            // presenter's latest list reference, which is replaced rather than changed in place.
            adapter.updateDataSet(purchasesPresenter.getAllTags());
            // Clearing the search fires afterTextChanged with an empty string, which removes any
            // filter; text typed before the update, such as "merlot", is dropped.
            searchView.setText("");
        }
    }

    @Override
    public void onRefresh() {
        // The search is cleared first so the reloaded list is not shown through an old filter.
        searchView.setText("");
        purchasesPresenter.pulledToRefresh();
    }

    @Override
    public boolean onItemClick(View view, int position) {
        final IFlexible flexible = adapter.getItem(position);
        // Only Tag rows open details; header rows and other items are ignored.
        if (flexible instanceof Tag) {
            final Wine wine = ((Tag) flexible).getVintage().getWine();
            Intent intent = new Intent(getActivity(), WineDetailActivity.class);
            intent.putExtra("wine_id", wine.getId());
            // The row's wine, with the purchased vintage, is the page shown.
            intent.putExtra("wine", wine);
            startActivity(intent);
        }
        // Returning false leaves the adapter's own click handling, such as selection, unchanged.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (purchasesPresenter != null) {
            // Detaching stops the presenter from calling back into a destroyed view when its
            // background work finishes.
            purchasesPresenter.detachView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (homeInterface != null) {
            // Tells the host that the customers section is current whenever this screen comes back
            // to the front.
            homeInterface.homeStateChanged(HomeState.CUSTOMERS);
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
        // Drops the host reference so the detached fragment does not keep the activity alive.
        homeInterface = null;
    }
}
