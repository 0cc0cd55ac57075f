/*
 * Lists the foods that can be picked for a recommendation, with a search filter, and returns the
 * chosen Food plus the editingId as the host activity's result. newInstance packs the wine type,
 * customer, ignored food names and editingId into arguments, and getDataFromIntent reads them
 * back. onViewCreated then builds a RecFoodPresenter from the wine type and customer; it loads
 * foods and calls getFoodsSuccess, which drops ignored names before display. The empty-state
 * button closes the host activity.
 */
package com.lorlerel.manager.sections.customers.recs.stylefood;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.Food;
import com.lorlerel.manager.models.WineType;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;

public class RecFoodFragment extends BaseFragment implements FlexibleAdapter.OnItemClickListener, RecFoodMvpView {

    @BindView(R.id.recycler_view) public RecyclerView recyclerView;
    @BindView(R.id.search_view) protected EditText searchView;
    @BindView(R.id.appBarLayout) protected View appBarLayout;

    private RecFoodPresenter recFoodPresenter;

    private BaseAdapter adapter;

    /**
     * Not used for loading, only handed back unchanged in the result.
     */
    private long editingId;
    /**
     * Matched against Food.getName with String equality, so the match is exact and case-sensitive.
     */
    private ArrayList<String> ignores;
    private Customer customer;
    private WineType wineType;

    /**
     * A null customer makes the presenter fetch the full food list from the API instead of the
     * customer's preferred styles.
     */
    public static RecFoodFragment newInstance(WineType wineType, ArrayList<String> ignores, long editingId, Customer customer) {
        Bundle args = new Bundle();
        RecFoodFragment fragment = new RecFoodFragment();

        args.putParcelable("customer", customer);
        args.putSerializable("wineType", wineType);
        args.putStringArrayList("ignores", ignores);
        args.putLong("editingId", editingId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_rec_food, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts inside the constructor, so wineType and customer must already have been
        // read from the arguments.
        recFoodPresenter = new RecFoodPresenter(wineType, customer, this);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();

        customer = getArguments().getParcelable("customer");
        wineType = (WineType) getArguments().getSerializable("wineType");
        ignores = getArguments().getStringArrayList("ignores");
        editingId = getArguments().getLong("editingId");
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        //Setup recyclerView
        adapter = new BaseAdapter(emptyLayout, null, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter.handleSearchBarScrolling(layoutManager, appBarLayout);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            Tools.hideKeyboard(view);
            return false;
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Skips filtering while the fragment is not attached to an activity.
                if (isAdded()) {
                    adapter.setFilter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // Only the search key is consumed, after hiding the keyboard; any other action returns
        // false and keeps the EditText's default handling.
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
                Tools.hideKeyboard(getView());
                return true;
            }

            return false;
        });

        searchView.setHint(getString(R.string.search_foods));
        emptyButton.setText(getString(R.string.go_back));
        emptyText.setText(getString(R.string.no_foods));
    }

    @Override
    public void emptyButtonClicked() {
        super.emptyButtonClicked();

        // With nothing to pick, going back means closing the whole host activity without a result.
        getActivity().finish();
    }

    @Override
    public boolean onItemClick(View view, int position) {
        IFlexible item = adapter.getItem(position);

        if (item instanceof Food) {
            Food food = (Food) item;

            Intent returnIntent = new Intent();
            returnIntent.putExtra("food", food);
            returnIntent.putExtra("editingId", editingId);
            // The result is set on the host activity, because finishing it is what returns control
            // to its caller.
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }

        return false;
    }

    // MvpView Callback Methods

    @Override
    public void getFoodsSuccess(ArrayList<Food> foods) {
        ArrayList<Food> confirmedFoods = new ArrayList<>();
        for (Food food : foods) {
            // Example: with ignores ["Salmon"], a Food named "Salmon" is dropped but one named
            // "salmon" is kept.
            if (!ignores.contains(food.getName())) {
                confirmedFoods.add(food);
            }
        }

        // Replaces the whole list with the filtered foods.
        adapter.updateDataSet(confirmedFoods);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (recFoodPresenter != null) {
            recFoodPresenter.detachView();
        }
    }
}
