/*
 * Lets the user pick customers for a predict-and-promote request, either by ticking customers in a
 * searchable, sticky-header list or by choosing all customers of the selected channel. The
 * fragment creates its presenter once its view exists. It shows the presenter's full customer list
 * while the search box is empty and the presenter's search results otherwise. After each selection
 * change it tells the parent PredictPromoteFragment the current count. Confirming sends the
 * selection to the presenter, whose success callback asks the parent to move to the results step.
 */
package com.lorlerel.manager.sections.customers.peoplerecs.customers;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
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
import com.lorlerel.manager.sections.customers.peoplerecs.PredictPromoteFragment;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.GridLayoutManager;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.WRCheckBox;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;

public class PredictPromoteCustomersFragment extends BaseFragment implements PredictPromoteCustomersMvpView, FlexibleAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Customers the user has ticked, in click order; onItemClick keeps it in step with each
     * Customer's checked flag, and it is emptied when select-all is turned on.
     */
    private ArrayList<Customer> customersSelected = new ArrayList<>();

    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @BindView(R.id.search_view)
    protected EditText searchView;
    @BindView(R.id.appBarLayout)
    protected View appBarLayout;
    @BindView(R.id.selectAllCustomers)
    protected WRCheckBox selectAllCustomers;
    @BindView(R.id.fast_scroller)
    protected FastScroller fastScroller;

    /**
     * Pending debounce timer for the search box; each edit cancels it before scheduling a new one,
     * so only the last pause in typing triggers a search.
     */
    private CountDownTimer countDownTimer;

    private PredictPromoteCustomersPresenter promoteCustomersPresenter;
    private BaseAdapter adapter;

    public static PredictPromoteCustomersFragment newInstance() {
        return new PredictPromoteCustomersFragment();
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
        return inflater.inflate(R.layout.fragment_predict_promote_customers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is built here rather than in onCreate because its constructor immediately
        // shows progress and starts loading customers, so the views must already be bound.
        promoteCustomersPresenter = new PredictPromoteCustomersPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before its view was ever created.
        if (promoteCustomersPresenter != null)
            promoteCustomersPresenter.detachView();
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        adapter = new BaseAdapter(emptyLayout, null, this);
        adapter.toggleError();
        adapter.setAnimationEntryStep(false);
        adapter.setAnimationOnReverseScrolling(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), adapter);
        adapter.handleSearchBarScrolling(layoutManager, appBarLayout);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setVariation(1);
        recyclerView.setHasFixedSize(true); //Size of RV will not change
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        // Returning false lets the touch go on to scrolling and item clicks after the keyboard is
        // dismissed.
        recyclerView.setOnTouchListener((v, motionEvent) -> {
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
                if (countDownTimer != null)
                    countDownTimer.cancel();

                // An empty box restores the full list at once, without a timer; for example,
                // deleting the last character shows getAllCustomers() immediately, while typing
                // 'ab' searches one second after the 'b'.
                if (searchView.getText().length() == 0) {
                    adapter.updateDataSet(promoteCustomersPresenter.getAllCustomers());
                } else {
                    // Debounce: search once typing pauses for a second
                    countDownTimer = new CountDownTimer(1000L, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            // Guards against the timer firing after the fragment has been
                            // detached.
                            if (isAdded())
                                promoteCustomersPresenter.searchCustomers(searchView.getText().toString());
                        }
                    }.start();
                }
            }
        });
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            // The search key only hides the keyboard and consumes the event; the search itself is
            // still driven by the text watcher's timer.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
                Tools.hideKeyboard(getView());
                return true;
            }
            return false;
        });

        emptyText.setText(getString(R.string.no_customers_found));
        emptyButton.setText(getString(R.string.refresh));

        selectAllCustomers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Select-all unticks and forgets any individual choices, hides the search box and
                // list, and passes -1 to the parent instead of a count.
                if (isChecked) {
                    for (Customer customer : customersSelected) {
                        customer.setChecked(false);
                    }
                    customersSelected.clear();
                    adapter.notifyDataSetChanged();
                    searchView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    ((PredictPromoteFragment) getParentFragment()).updateMessageWithCustomerCount(-1);
                } else {
                    // Turning select-all off shows the list again; the selection was cleared and
                    // the list hidden while select-all was on, so in that sequence the count sent
                    // is 0.
                    searchView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    ((PredictPromoteFragment) getParentFragment()).updateMessageWithCustomerCount(customersSelected.size());
                }
            }
        });
    }

    @Override
    public void emptyButtonClicked() {
        super.emptyButtonClicked();
        // The empty-state button behaves like a pull to refresh.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Clearing the text fires afterTextChanged, which puts the full list back before the
        // presenter reloads.
        searchView.setText("");
        promoteCustomersPresenter.pulledToRefresh();
    }

    @Override
    public void swapData(ArrayList<BaseRecyclerViewItem> items) {
        // Results that arrive after the box was emptied are dropped so they don't replace the full
        // list.
        if (searchView.getText().length() > 0)
            adapter.updateDataSet(items);
    }

    @Override
    public void showAllCurrentCustomerData() {
        // Presenter load updates are ignored while a search is showing, so a background page load
        // doesn't overwrite search results.
        if (searchView.getText().length() == 0) {
            adapter.updateDataSet(promoteCustomersPresenter.getAllCustomers());
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {
        Tools.hideKeyboard(getActivity());

        // Header items also occupy positions, so only Customer rows are handled.
        IFlexible iFlexible = adapter.getItem(position);
        if (iFlexible instanceof Customer) {
            Customer customer = (Customer) iFlexible;

            // Customers without a profile can't be selected, and clicking them does nothing. The
            // list entry is removed or added based on the old flag before the flag is flipped, so
            // both stay consistent.
            if (customer.isHas_profile()) {
                if (customer.isChecked())
                    customersSelected.remove(customer);
                else
                    customersSelected.add(customer);

                customer.setChecked(!customer.isChecked());
                adapter.notifyItemChanged(position);
                ((PredictPromoteFragment) getParentFragment()).updateMessageWithCustomerCount(customersSelected.size());
            }
        }

        // Returning false tells FlexibleAdapter not to activate the item, since selection is
        // tracked here through the checked flag.
        return false;
    }

    @OnClick({R.id.confirm_customers})
    public void confirmClicked() {
        // With select-all on, an empty list is sent, which the presenter turns into a channel-wide
        // request instead of a list of ids.
        if (selectAllCustomers.isChecked()) {
            // An empty list means all customers of the channel
            customersSelected.clear();
            promoteCustomersPresenter.predictPromote(customersSelected);
        } else {
            if (customersSelected.size() > 1) {
                promoteCustomersPresenter.predictPromote(customersSelected);
            } else {
                showSnackBar(getString(R.string.please_select_customer), true);
            }
        }
    }

    /**
     * Runs on the main thread once the presenter has stored the prediction; the parent then shows
     * the results step.
     */
    @Override
    public void predictPromoteSuccess() {
        ((PredictPromoteFragment) getParentFragment()).moveToResults();
    }
}
