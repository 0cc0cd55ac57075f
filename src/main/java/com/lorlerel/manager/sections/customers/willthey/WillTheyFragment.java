/*
 * Wine search screen that lets a manager ask whether the customer will like a chosen wine. Each
 * edit in the search field restarts a one-second timer, and when it runs out the presenter
 * searches for the current text and hands the matching wines back through swapData. Tapping a wine
 * opens a vintage picker. The chosen vintage goes to the presenter's willTheyLikeIt, and its
 * answer is shown in a text dialog. The presenter is created in onViewCreated and detached in
 * onDestroy, and every presenter call between those two points relies on it.
 */
package com.lorlerel.manager.sections.customers.willthey;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.WillTheyResponse;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.GridLayoutManager;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.multiusedialogs.DisplayTextShortDialog;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class WillTheyFragment extends BaseFragment implements WillTheyMvpView, FlexibleAdapter.OnItemClickListener, SelectItemDialog.SelectItemDialogListener {

    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @BindView(R.id.search_view)
    protected EditText searchView;
    @BindView(R.id.appBarLayout)
    protected View appBarLayout;
    private BaseAdapter adapter;
    /**
     * Holds the pending debounce timer, which is replaced on every non-empty edit and cancelled
     * before each new one.
     */
    private CountDownTimer countDownTimer;
    private WillTheyPresenter wineSearchPresenter;
    private Customer customer;


    /**
     * Stores the customer under the "customer" key that getDataFromIntent reads back, so the
     * fragment must be created through this method.
     */
    public static WillTheyFragment newInstance(Customer customer) {
        WillTheyFragment fragment = new WillTheyFragment();
        Bundle args = new Bundle();
        args.putParcelable("customer", customer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        customer = getArguments().getParcelable("customer");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_will_they, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter keeps the customer for its requests, so getDataFromIntent must have filled
        // it before this point.
        wineSearchPresenter = new WillTheyPresenter(customer, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wineSearchPresenter != null) {
            wineSearchPresenter.detachView();
        }
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        adapter = new BaseAdapter(emptyLayout, null, this);
        adapter.toggleError();
        adapter.setAnimationEntryStep(false);
        adapter.setAnimationOnReverseScrolling(true);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), adapter);

        //Initialize search bar scrolling
        adapter.handleSearchBarScrolling(layoutManager, appBarLayout);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) (recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside))));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //Hide keyboard on touch
        recyclerView.setOnTouchListener((v, event) -> {
            Tools.hideKeyboard(v);
            return false;
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Cancelling first means only the last edit within a second leads to a search.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                // Clearing the field empties the list at once, with no request.
                if (searchView.getText().length() == 0) {

                    adapter.clearDataSet();

                } else {
                    // onFinish fires 1000 ms after the last edit, and the ticks are ignored. For
                    // example, typing "mer" and then "merl" 300 ms later cancels the first timer,
                    // so a single search for "merl" runs one second after the second keystroke.
                    countDownTimer = new CountDownTimer(1000, 500) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            // The timer can finish after the fragment has been detached, and the
                            // presenter must not be called then.
                            if (isAdded()) {
                                // Reads the field's current text rather than the Editable captured
                                // at the edit.
                                wineSearchPresenter.searchWines(searchView.getText().toString());
                            }
                        }
                    }.start();
                }
            }
        });

        // The search key only hides the keyboard, because the text watcher already starts
        // searches.
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (isAdded()) {
                    Tools.hideKeyboard(getView());
                    return true;
                }
            }
            return false;
        });

        emptyText.setText(getString(R.string.no_wines_found));
        emptyButton.setText(getString(R.string.go_back));
    }

    @Override
    public void emptyButtonClicked() {
        super.emptyButtonClicked();
        finish();
    }

    @Override
    public void swapData(ArrayList<BaseRecyclerViewItem> wines) {
        // Results that arrive after the field was cleared are dropped, so a late response cannot
        // refill the list emptied by clearDataSet.
        if (searchView.getText().length() > 0) {
            adapter.updateDataSet(wines);
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {
        Tools.hideKeyboard(getActivity());

        IFlexible item = adapter.getItem(position);
        if (item instanceof Wine) {
            Wine wine = (Wine) item;
            ArrayList<String> vintageList = new ArrayList<>();

            // The list holds 101 entries: index 0 is the upper-cased non-vintage label, followed
            // by the 100 years from the current year down to the current year minus 99.
            vintageList.add(getContext().getString(R.string.nonvintage).toUpperCase());
            int currentYear = new GregorianCalendar().get(Calendar.YEAR);

            for (int i = currentYear; i > currentYear - 100; i--) {
                vintageList.add(String.valueOf(i));
            }

            // This fragment is passed as the listener, so the chosen vintage string comes back
            // through itemSelected together with the wine.
            SelectItemDialog dialog = SelectItemDialog.newInstance(wine, null,
                    vintageList, this, null, false, false);
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
        }

        return false;
    }

    @Override
    public void willTheySuccess(WillTheyResponse response) {
        DisplayTextShortDialog dialog = DisplayTextShortDialog.newInstance(response.getTitle(), response.getDetails());
        dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
    }

    @Override
    public void itemSelected(Parcelable item, String secondSelectedItem) {
        // The cast holds because only onItemClick opens the dialog, and it always does so with a
        // Wine.
        Wine wine = (Wine) item;
        wineSearchPresenter.willTheyLikeIt(wine.getId(), Tools.getVintageIntFromString(secondSelectedItem));
    }

    @Override
    public void finish() {
        // getActivity is only guaranteed while the fragment is added.
        if (isAdded()) {
            getActivity().finish();
        }
    }
}
