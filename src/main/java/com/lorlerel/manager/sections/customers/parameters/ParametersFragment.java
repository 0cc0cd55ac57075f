/*
 * Shows the tag parameters of one customer as a searchable, refreshable list and turns user
 * actions into calls on ParametersPresenter. The presenter is created in onViewCreated with the
 * customer and this view. It pushes rows back through swapData and notifyDatasetChanged. The add
 * menu item and the empty-state button open ParametersDialog with a new parameter. Each row's
 * buttons either confirm a delete, which reaches the presenter through affirmativeClicked, or open
 * the same dialog for editing, which returns through saveCustomerParameter. The presenter is
 * detached in onDestroy, and the host is told the home state on every resume.
 */
package com.lorlerel.manager.sections.customers.parameters;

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
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.CustomerParameter;
import com.lorlerel.manager.models.CustomerTag;
import com.lorlerel.manager.sections.home.HomeInterface;
import com.lorlerel.manager.sections.home.HomeState;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;

public class ParametersFragment extends BaseFragment implements ParametersMvpView, SwipeRefreshLayout.OnRefreshListener, BaseAdapter.SupplementaryOnItemClickListener, ConfirmationDialog.ConfirmInterface, ParametersDialog.ParameterDialogListener {

    /* views */
    @BindView(R.id.recycler_view) protected RecyclerView recyclerView;
    @BindView(R.id.search_view) protected EditText searchView;
    @BindView(R.id.appBarLayout) protected View appBarLayout;
    @BindView(R.id.fast_scroller) protected FastScroller fastScroller;

    /* adapter */
    private BaseAdapter adapter;

    /* home */
    private HomeInterface homeInterface;

    /* mvp */
    private ParametersPresenter parametersPresenter;

    /* data */
    private Customer customer;

    public static ParametersFragment newInstance(Customer customer) {
        ParametersFragment parametersFragment = new ParametersFragment();
        Bundle args = new Bundle();
        args.putParcelable("customer", customer);
        parametersFragment.setArguments(args);
        return parametersFragment;
    }

    @Override public void getDataFromIntent() {
        super.getDataFromIntent();
        customer = getArguments().getParcelable("customer");
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_parameters, container, false);
    }

    @Override public void setupLayout() {
        super.setupLayout();

        // emptyLayout comes from the base fragment and serves as the adapter's empty view. This
        // fragment is the supplementary click listener.
        this.adapter = new BaseAdapter(emptyLayout, this, null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Links list scrolling to the search bar's app bar using the same layout manager the list
        // is given next.
        adapter.handleSearchBarScrolling(linearLayoutManager, appBarLayout);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Hides the keyboard on any touch of the list. Returning false leaves the touch to the
        // list, so scrolling still works.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            Tools.hideKeyboard(view);
            return false;
        });
        adapter.setFastScroller(fastScroller);
        swipeRefreshLayout.setOnRefreshListener(this);
        searchView.addTextChangedListener(new TextWatcher() {

            @Override public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override public void afterTextChanged(Editable editable) {
                // Each text change refilters the adapter. The isAdded guard skips changes made
                // after the fragment has left its host.
                if (isAdded()) adapter.setFilter(editable.toString());
            }
        });
        searchView.setOnEditorActionListener((textView, i, keyEvent) -> {
            // Consumes only the keyboard's search action and just closes the keyboard, because
            // filtering already happened as the user typed.
            if (i == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
                Tools.hideKeyboard(getView());
                return true;
            }
            return false;
        });
        emptyText.setText(getString(R.string.no_customer_tags_found));
        emptyButton.setText(getString(R.string.link_tag));

        toggleToolbarDivider(false);
    }

    @Override public void emptyButtonClicked() {
        super.emptyButtonClicked();
        // Same path as the add menu item: a blank parameter edited in a child dialog that reports
        // back to this fragment.
        ParametersDialog parametersDialog = ParametersDialog.newInstance(new CustomerParameter(), this);
        parametersDialog.show(getChildFragmentManager(), parametersDialog.getClass().getSimpleName());
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        createMenu();

        // The presenter is built after the view exists, so it can call swapData as soon as it
        // loads.
        parametersPresenter = new ParametersPresenter(customer, this);
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        createMenu();
    }

    /**
     * Rebuilds the activity toolbar's menu. Clearing first keeps repeated calls from stacking
     * copies of the items. This throws ClassCastException if the host is not a BaseActivity.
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

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_imports_activity, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Any other item goes to the superclass, which returns false when nothing handles it.
        case R.id.action_add:
            ParametersDialog parametersDialog = ParametersDialog.newInstance(new CustomerParameter(), this);
            parametersDialog.show(getChildFragmentManager(), parametersDialog.getClass().getSimpleName());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* ################################################## */
    /* MVP */
    /* ################################################## */
    @Override public void swapData(ArrayList<BaseRecyclerViewItem> recyclerViewItemArrayList) {
        // Ignores results that arrive after the fragment is detached.
        if (isAdded()) {
            adapter.updateDataSet(recyclerViewItemArrayList);
            // Clearing the search text fires afterTextChanged, which calls setFilter with an empty
            // string, so new data is always shown unfiltered.
            searchView.setText("");
        }
    }

    @Override public void onRefresh() {
        // Clears the search before reloading, for the same reason as in swapData.
        searchView.setText("");
        parametersPresenter.pulledToRefresh();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Null when onViewCreated never ran, for example if the view was never created.
        if (parametersPresenter != null) parametersPresenter.detachView();
    }

    /* ################################################## */
    /* HOME INTERFACE */
    /* ################################################## */
    @Override public void onResume() {
        super.onResume();
        // Set only when the host activity implements HomeInterface.
        if (homeInterface != null) homeInterface.homeStateChanged(HomeState.TAGS);
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeInterface) homeInterface = (HomeInterface) context;
    }

    @Override public void onDetach() {
        super.onDetach();
        // Dropped on detach so no reference to a finished host is kept.
        homeInterface = null;
    }

    /* ################################################## */
    /* INTERFACES */
    /* ################################################## */
    @Override public void onSupplementaryItemClick(int buttonIndex, int position) {

        // Positions follow the adapter's current, possibly filtered, items. Non-parameter rows are
        // ignored.
        IFlexible item = adapter.getItem(position);

        if (item instanceof CustomerParameter) {
            CustomerParameter customerParameter = (CustomerParameter) item;

            if (buttonIndex == 0) {
                // Button 0 asks for confirmation with request code 0. The parameter is carried as
                // the payload and comes back in affirmativeClicked.
                ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(0, getString(R.string.remove_tag_confirm), getString(R.string.remove), customerParameter);
                confirmationDialog.show(getChildFragmentManager(), confirmationDialog.getClass().getSimpleName());
            } else if (buttonIndex == 1) {
                // Button 1 edits the row's own parameter object.
                ParametersDialog parametersDialog = ParametersDialog.newInstance(customerParameter, this);
                parametersDialog.show(getChildFragmentManager(), parametersDialog.getClass().getSimpleName());
            }

        }

    }

    @Override public void scrollToTop() {
        adapter.smoothScrollToPosition(0);
    }

    @Override public void affirmativeClicked(int requestCode, Parcelable parcelable) {
        // requestCode is not checked, because the only confirmation shown here carries a
        // CustomerParameter.
        CustomerParameter customerParameter = (CustomerParameter) parcelable;
        parametersPresenter.deleteCustomerParameter(customerParameter);
    }

    @Override public void negativeClicked(int requestCode) {

    }

    @Override public void notifyDatasetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override public void saveCustomerParameter(CustomerTag customerTag, CustomerParameter customerParameter) {
        // customerTag may be null. The presenter receives the parameter with its new name and
        // value already set by the dialog.
        parametersPresenter.editCustomerParameter(customerTag, customerParameter);
    }
}
