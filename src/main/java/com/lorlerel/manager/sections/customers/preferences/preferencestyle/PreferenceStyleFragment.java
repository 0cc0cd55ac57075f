/*
 * Lists a customer's preference styles for one wine type, with sticky headers, fast scrolling, a
 * search filter and pull to refresh, and lets the user act on a style through
 * PreferenceStyleDialog. newInstance puts the customer and the wine type in the arguments, and
 * getDataFromIntent restores them. setupLayout builds the adapter, and onViewCreated creates the
 * presenter, whose constructor starts loading at once. Results return through getStylesSuccess and
 * getSuggestionsSuccess, and dialog choices return through getSuggestions and getRecs.
 */
package com.lorlerel.manager.sections.customers.preferences.preferencestyle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.PreferenceStyle;
import com.lorlerel.manager.models.Recommendation;
import com.lorlerel.manager.models.WineType;
import com.lorlerel.manager.sections.customers.preferences.RefineType;
import com.lorlerel.manager.sections.customers.recs.RecommendationActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PreferenceStyleFragment extends BaseFragment
    implements PreferenceStyleMvpView, SwipeRefreshLayout.OnRefreshListener, FlexibleAdapter.OnItemClickListener, PreferenceStyleDialog.PreferenceStyleDialogListener {

    // ---------------------------------- VARIABLES --------------------------------------------
    private BaseAdapter adapter;
    private PreferenceStylePresenter preferenceStylePresenter;
    private String searchText;
    private WineType wineType;
    private Customer customer;
    private boolean checkIfSearchBarShouldScroll;
    /**
     * Set directly by newInstance rather than through the arguments, and handed to the adapter for
     * search bar scrolling.
     */
    private View appBarLayout;
    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @BindView(R.id.fast_scroller)
    protected FastScroller fastScroller;

    // ---------------------------------- STATIC  --------------------------------------------
    public static PreferenceStyleFragment newInstance(Customer customer, WineType wineType, View appBarLayout) {

        PreferenceStyleFragment styleFragment = new PreferenceStyleFragment();
        styleFragment.appBarLayout = appBarLayout;
        Bundle args = new Bundle();
        args.putParcelable("customer", customer);
        // The wine type goes in as a Serializable and the customer as a Parcelable; the keys must
        // match those read in getDataFromIntent.
        args.putSerializable("wineType", wineType);
        styleFragment.setArguments(args);
        return styleFragment;
    }

    // ---------------------------------- LIFECYCLE  --------------------------------------------
    @Override
    public void setMenuVisibility(final boolean visible) {

        super.setMenuVisibility(visible);
        // Only a page that becomes visible triggers the search bar check; a call with visible
        // false changes nothing.
        if (visible) {

            if (adapter != null) adapter.checkIfSearchBarShouldScroll();
            else checkIfSearchBarShouldScroll = true;                            // Adapter not created yet, so do it after creation
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void getDataFromIntent() {

        super.getDataFromIntent();
        wineType = (WineType) getArguments().getSerializable("wineType");
        customer = getArguments().getParcelable("customer");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_preference_style, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        preferenceStylePresenter = new PreferenceStylePresenter(customer, wineType, this);
    }

    // ---------------------------------- SUCCESS  --------------------------------------------
    @Override
    public void getStylesSuccess(ArrayList<PreferenceStyle> styles) {

        // The result can arrive after the fragment is detached, so it is dropped unless the
        // fragment is still added; the adapter must already exist from setupLayout.
        if (isAdded()) {

            adapter.updateDataSet(styles);
            adapter.setFilter(searchText);  // Re-apply the current search filter to the new dataset
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (preferenceStylePresenter != null) preferenceStylePresenter.detachView();
    }

    // ---------------------------------- SETUP  --------------------------------------------
    @Override
    public void setupLayout() {

        super.setupLayout();
        adapter = new BaseAdapter(this);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // Search bar scrolling is wired only for a specific wine type. The flag is inverted: a
        // page shown before the adapter existed passes false to setDontCheckSearchOnPostUpdate,
        // and a page not yet shown passes true. For WineType.ALL neither call happens and pull to
        // refresh is turned off instead.
        if (wineType != WineType.ALL) {

            adapter.handleSearchBarScrolling(llm, appBarLayout);
            adapter.setDontCheckSearchOnPostUpdate(!checkIfSearchBarShouldScroll);
        }
        else swipeRefreshLayout.setEnabled(false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        recyclerView.setHasFixedSize(true);

        // Dismiss the keyboard when the list is touched
        recyclerView.setOnTouchListener((v, event) -> {

            Tools.hideKeyboard(v);
            // Returning false leaves the touch unconsumed, so scrolling and item clicks still
            // work.
            return false;
        });

        adapter.setDisplayHeadersAtStartUp(true);
        adapter.setStickyHeaders(true);
        adapter.setFastScroller(fastScroller);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    public void scrollToTop() {

        recyclerView.scrollToPosition(0);
    }

    // ---------------------------------- SETTERS / GETTERS  --------------------------------------------
    public void setSearchText(String searchText) {

        this.searchText = searchText;
        // The text is kept even while the adapter is null, so getStylesSuccess can apply it once
        // the data arrives.
        if (adapter != null) adapter.setFilter(searchText);
    }

    // ---------------------------------- ON CLICK  --------------------------------------------
    @Override
    public void onRefresh() {

        // The presenter reloads the styles and reports back through getStylesSuccess, as on the
        // first load.
        preferenceStylePresenter.pulledToRefresh();
    }

    @Override
    public boolean onItemClick(View view, int position) {

        IFlexible item = adapter.getItem(position);
        // Item types other than PreferenceStyle open nothing.
        if (item instanceof PreferenceStyle) {

            PreferenceStyleDialog preferenceStyleDialog = PreferenceStyleDialog.newInstance((PreferenceStyle)item, this);
            // Shown with the child fragment manager so the dialog belongs to this fragment; this
            // fragment is passed in as the listener that receives the choice.
            preferenceStyleDialog.show(getChildFragmentManager(), preferenceStyleDialog.getClass().getSimpleName());
        }
        return false;
    }

    // ---------------------------------- SUGGESTIONS  --------------------------------------------
    @Override
    public void getSuggestionsSuccess(Recommendation recommendation) {

        // Runs on the main thread through the presenter's handler, after the presenter has sorted
        // the first recommendation and tagged it with the refine type.
        Intent recommendationsIntent = new Intent(getActivity(), RecommendationActivity.class); // Open Recommendation Activity
        recommendationsIntent.putExtra("recommendation", recommendation);
        recommendationsIntent.putExtra("suggestion", true);
        startActivity(recommendationsIntent);
    }

    // ---------------------------------- PREFERENCE STYLE INTERFACE  --------------------------------------------
    @Override
    public void getSuggestions(PreferenceStyle preferenceStyle, RefineType refineType) {

        // The presenter maps the refine type to a request mode and answers through
        // getSuggestionsSuccess.
        preferenceStylePresenter.getSuggestions(preferenceStyle, refineType);
    }

    @Override
    public void getRecs(PreferenceStyle preferenceStyle) {

        // The isAdded check keeps getActivity non-null for finish; the style is posted on the
        // default EventBus before the activity closes.
        if (isAdded()) {

            EventBus.getDefault().post(preferenceStyle);
            getActivity().finish();
        }
    }
}
