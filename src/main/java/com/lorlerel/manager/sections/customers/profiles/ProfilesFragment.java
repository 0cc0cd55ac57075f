/*
 * Shows the selected channel's customer list with sticky headers, a fast scroller, pull-to-refresh
 * and a debounced search box, and opens a customer's profile on tap. A ProfilesPresenter is
 * created once the view exists and starts loading at once. It reports back through swapData for
 * search results and showAllCurrentCustomerData for the full list, and the fragment shows each one
 * only when it matches the search box's state. Typing restarts a one-second timer, clearing the
 * box restores the presenter's full list, and a refresh clears the search before a forced reload.
 */
package com.lorlerel.manager.sections.customers.profiles;

import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.sections.customers.profile.ProfileActivity;
import com.lorlerel.manager.sections.home.HomeInterface;
import com.lorlerel.manager.sections.home.HomeState;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;

public class ProfilesFragment extends BaseFragment implements ProfilesMvpView, SwipeRefreshLayout.OnRefreshListener, FlexibleAdapter.OnItemClickListener {


    private ProfilesPresenter profilesPresenter;
    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @BindView(R.id.search_view)
    protected EditText searchView;
    private BaseAdapter adapter;
    @BindView(R.id.appBarLayout)
    protected View appBarLayout;
    @BindView(R.id.fast_scroller)
    protected FastScroller fastScroller;
    /**
     * Debounce timer for the search box; each edit replaces it, so only the timer from the last
     * edit fires a search.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set in onAttach only when the host implements HomeInterface and cleared in onDetach, so
     * every use checks it for null.
     */
    private HomeInterface homeInterface;

    /*  LIFECYCLE METHODS / INITIALIZERS    */
    //region
    public static ProfilesFragment newInstance(){
        ProfilesFragment profilesFragment = new ProfilesFragment();
        Bundle bundle = new Bundle();
        profilesFragment.setArguments(bundle);
        return profilesFragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_profiles, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the view is recreated, the old presenter is detached before a new one replaces it.
        // The new presenter's constructor itself shows progress and starts the first load.
        if (profilesPresenter != null) {
            profilesPresenter.detachView();
        }
        profilesPresenter = new ProfilesPresenter(this);
    }

    //endregion

    /*  INHERITED METHODS   */
    //region
    @Override
    public void setupLayout() {
        super.setupLayout();

        // emptyLayout, swipeRefreshLayout, emptyText and emptyButton come from BaseFragment; this
        // fragment is passed as the item click listener.
        adapter = new BaseAdapter(emptyLayout, null, this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        adapter.handleSearchBarScrolling(linearLayoutManager, appBarLayout);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Returning false leaves the touch unconsumed, so the list still scrolls while the
        // keyboard is hidden.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            Tools.hideKeyboard(view);
            return false;
        });

        adapter.setDisplayHeadersAtStartUp(true);
        adapter.setStickyHeaders(true);
        adapter.setFastScroller(fastScroller);

        swipeRefreshLayout.setOnRefreshListener(this);

        searchView.addTextChangedListener(new TextWatcher() {
            // Each edit cancels any pending timer. An empty box shows the full list at once;
            // otherwise a search runs 1000 ms after the last edit. For example, three letters
            // typed 300 ms apart send one search for all three, about a second after the third.
            // The 500 ms tick only drives the empty onTick.
            @Override public void afterTextChanged(Editable editable) {
                if(countDownTimer != null){
                    countDownTimer.cancel();
                }
                if(searchView.getText().length() == 0) {
                    adapter.updateDataSet(profilesPresenter.getAllCustomers());
                }else{
                    countDownTimer = new CountDownTimer(1000, 500) {
                        public void onTick(long millisUntilFinished) {
                            //Method is required by CountdownTimer
                        }
                        public void onFinish() {
                            // The timer can outlive the fragment, so the search is skipped once
                            // the fragment is no longer added.
                            if (isAdded()){
                                profilesPresenter.searchCustomers(searchView.getText().toString());
                            }
                        }
                    }.start();
                }
            }

            @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }
        });

        searchView.setOnEditorActionListener((textView, i, keyEvent) -> {
            // The search key only hides the keyboard; the search itself is left to the timer.
            if (i == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
                Tools.hideKeyboard(getView());
                return true;
            }
            return false;
        });

        emptyText.setText(getString(R.string.no_customers_found));
        emptyButton.setText(getString(R.string.refresh));

        toggleToolbarDivider(false);
    }

    @Override
    public void emptyButtonClicked() {
        super.emptyButtonClicked();
        // Retry from the empty state runs the same forced reload as pull-to-refresh, with the
        // progress indicator shown first.
        showProgressIndicator();
        profilesPresenter.pulledToRefresh();
    }

    //endregion

    /*  CALLBACK METHODS    */
    //region
    @Override
    public void swapData(ArrayList<BaseRecyclerViewItem> baseRecyclerViewItems) {
        // Search results that arrive after the box was cleared are dropped, so a late response
        // cannot replace the full list.
        if(searchView.getText().length() > 0 && isAdded()) {
            adapter.updateDataSet(baseRecyclerViewItems);
        }
    }

    @Override
    public void showAllCurrentCustomerData() {
        // Full-list updates, including partial ones sent while pages are still loading, are shown
        // only while no search is active. Otherwise they appear when the box is cleared, because
        // the TextWatcher then reads getAllCustomers.
        if(searchView.getText().length() == 0 && isAdded()) {
            adapter.updateDataSet(profilesPresenter.getAllCustomers());
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the box fires the TextWatcher, which cancels any pending search and shows the
        // current full list before the forced reload starts.
        searchView.setText("");
        profilesPresenter.pulledToRefresh();
    }

    @Override
    public boolean onItemClick(View view, int i) {
        // The adapter also holds header items, so only Customer rows open the profile screen; the
        // customer travels as the "customer" extra.
        IFlexible iFlexible = adapter.getItem(i);
        if(iFlexible instanceof Customer){
            Customer customer = (Customer) iFlexible;
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            intent.putExtra("customer", customer);
            startActivity(intent);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(profilesPresenter != null) {
            profilesPresenter.detachView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the host that the customers section is showing each time the fragment resumes.
        if(homeInterface != null){
            homeInterface.homeStateChanged(HomeState.CUSTOMERS);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof HomeInterface){
            this.homeInterface = (HomeInterface) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        homeInterface = null;
    }

    //endregion

}
