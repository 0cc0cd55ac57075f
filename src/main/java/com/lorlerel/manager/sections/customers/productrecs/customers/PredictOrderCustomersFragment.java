/*
 * Shows a searchable customer list with sticky headers, lets the user tick several customers, and
 * sends the ticked set to the presenter to request a predicted order. The presenter is created in
 * onViewCreated and loads customers in the background. It calls back through swapData,
 * showAllCurrentCustomerData and predictOrderSuccess. Typing waits one second after the last edit
 * before searching remotely, while an empty field shows the presenter's cached full list again.
 * Selection is held both in customersSelected and in each Customer's checked flag, and the parent
 * PredictOrderFragment receives the count and the final move to results.
 */
package com.lorlerel.manager.sections.customers.productrecs.customers;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.sections.customers.productrecs.PredictOrderFragment;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.GridLayoutManager;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;

public class PredictOrderCustomersFragment extends BaseFragment implements PredictOrderCustomersMvpView, FlexibleAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;

    @BindView(R.id.search_view)
    protected EditText searchView;

    @BindView(R.id.appBarLayout)
    protected View appBarLayout;

    @BindView(R.id.fast_scroller)
    protected FastScroller fastScroller;

    private PredictOrderCustomersPresenter predictOrderCustomersPresenter;

    /**
     * Ticked customers in click order, kept in step with each Customer's checked flag; removal
     * matches by equals.
     */
    private ArrayList<Customer> customersSelected = new ArrayList<>();
    private BaseAdapter adapter;

    /**
     * The pending search delay; each new edit cancels it, so only the timer from the last edit can
     * fire.
     */
    private CountDownTimer countDownTimer;

    @OnClick(R.id.confirm_customers)
    public void confirmClicked() {
        // With nothing ticked, the user gets a snackbar and the presenter is not called.
        if (customersSelected.size() > 0) {
            predictOrderCustomersPresenter.predictOrder(customersSelected);
        } else {
            showSnackBar(getString(R.string.please_select_customer_one), true);
        }
    }

    public static PredictOrderCustomersFragment newInstance() {
        return new PredictOrderCustomersFragment();
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_predict_order_customers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter's constructor shows progress and starts loading customers at once.
        predictOrderCustomersPresenter = new PredictOrderCustomersPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter exists only if onViewCreated ran, so it is checked before detaching the
        // view.
        if (predictOrderCustomersPresenter != null) {
            predictOrderCustomersPresenter.detachView();
        }
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // The adapter starts with no items; updateDataSet fills it later from presenter data.
        adapter = new BaseAdapter(emptyLayout, null, this);
        adapter.toggleError();

        adapter.setAnimationEntryStep(false);
        adapter.setAnimationOnReverseScrolling(true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), adapter);
        adapter.handleSearchBarScrolling(gridLayoutManager, appBarLayout);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setVariation(1);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));

        // Touching the list hides the keyboard; returning false lets the touch still reach the
        // list for scrolling and clicks.
        recyclerView.setOnTouchListener((v, event) -> {
            Tools.hideKeyboard(v);
            return false;
        });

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
                // Cancelling here stops earlier partial terms from starting their own searches.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                // An empty field shows the cached list at once and starts no timer. Typing "a",
                // then "ab", then deleting both gives three cancelled or replaced timers and no
                // request.
                if (searchView.getText().length() == 0) {
                    adapter.updateDataSet(predictOrderCustomersPresenter.getAllCustomers());
                } else {
                    // Debounce typing before searching remotely
                    countDownTimer = new CountDownTimer(1000, 500) {
                        public void onTick(long millisUntilFinished) {

                        }

                        // Runs 1000 ms after the last edit. isAdded keeps a timer that outlives
                        // the fragment from calling the presenter, and the text is read again at
                        // that moment.
                        public void onFinish() {
                            if (isAdded()) {
                                predictOrderCustomersPresenter.searchCustomers(searchView.getText().toString());
                            }
                        }
                    }.start();
                }
            }
        });

        searchView.setOnEditorActionListener((v, actionId, event) -> {
            // The search key only hides the keyboard; the text watcher already drives the search.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
                Tools.hideKeyboard(getView());
                return true;
            }
            return false;
        });

        emptyText.setText(getString(R.string.no_customers_found));
        emptyButton.setText(getString(R.string.refresh));
    }

    @Override
    public void emptyButtonClicked() {
        super.emptyButtonClicked();
        // The empty-state button reuses the pull-to-refresh path.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Clearing the field comes first because showAllCurrentCustomerData only applies data
        // while the field is empty, so the reloaded list becomes visible.
        searchView.setText("");
        predictOrderCustomersPresenter.pulledToRefresh();
    }

    @Override
    public void swapData(ArrayList<BaseRecyclerViewItem> searchCustomers) {
        // A search reply that arrives after the user cleared the field is dropped, so it cannot
        // replace the full list.
        if (searchView.getText().length() > 0) {
            adapter.updateDataSet(searchCustomers);
        }
    }

    @Override
    public void showAllCurrentCustomerData() {
        // While a search term is present, a background reload does not replace the search results
        // on screen.
        if (searchView.getText().length() == 0) {
            adapter.updateDataSet(predictOrderCustomersPresenter.getAllCustomers());
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {
        Tools.hideKeyboard(getActivity());

        // Header rows are also adapter items, so only Customer rows toggle.
        IFlexible item = adapter.getItem(position);
        if (item instanceof Customer) {
            Customer clickedCustomer = (Customer) item;

            // The flag is read before it is flipped. An unchecked customer is added and then
            // marked checked, and a checked one is removed and then unmarked.
            if (clickedCustomer.isChecked()) {
                customersSelected.remove(clickedCustomer);
            } else {
                customersSelected.add(clickedCustomer);
            }

            clickedCustomer.setChecked(!clickedCustomer.isChecked());
            // Redraws the row, then reports the new count to the parent, which must be a
            // PredictOrderFragment or the cast fails.
            adapter.notifyItemChanged(position);
            ((PredictOrderFragment) getParentFragment()).updateMessageWithCustomerCount(customersSelected.size());
        }

        // Returning false leaves the adapter's own activation state unchanged; selection lives in
        // the checked flag.
        return false;
    }

    /**
     * By the time this runs, the presenter has stored the predicted wines, so the parent can
     * switch to the results screen.
     */
    @Override
    public void predictOrderSuccess() {
        ((PredictOrderFragment) getParentFragment()).moveToResults();
    }
}
