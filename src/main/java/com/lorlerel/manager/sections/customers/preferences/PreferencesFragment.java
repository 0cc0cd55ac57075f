/*
 * Shows a customer's wine-style preferences as one tab per wine type, with a search box that swaps
 * the tabs for a single results list over all styles. The customer comes from the fragment
 * arguments. Once the view exists, a PreferencesPresenter is created that immediately loads the
 * wine types and reports back through getWineTypesSuccess or getWineTypesFail, which either build
 * the pager adapter or show the empty layout. Typing toggles between tab mode and search mode and
 * forwards every text change to the results fragment. The empty layout's button asks the presenter
 * for a refreshed load.
 */
package com.lorlerel.manager.sections.customers.preferences;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.astuetz.PagerSlidingTabStrip;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.WineType;
import com.lorlerel.manager.sections.customers.preferences.preferencestyle.PreferenceStyleFragment;
import com.lorlerel.manager.tools.Fonts;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

import java.util.ArrayList;

/**
 * A {@link BaseFragment} subclass.
 */
public class PreferencesFragment extends BaseFragment implements PreferencesMvpView {

    @BindView(R.id.tabs)
    public PagerSlidingTabStrip tabs;
    @BindView(R.id.pager)
    public ViewPager pager;

    @BindView(R.id.search_view)
    protected EditText searchView;

    /**
     * This is set to true when a user is searching and is set to false if a user began to search
     * but then removed the search text
     */
    private boolean searchMode;

    @BindView(R.id.appBarLayout)
    protected View appBarLayout;
    /**
     * Bound to the same container that setupLayout fills with the search results fragment, so this
     * view's visibility is the search results' visibility.
     */
    @BindView(R.id.fragment_container)
    protected View search_results;

    /**
     * Lists all styles (WineType.ALL) and receives the search text; created in setupLayout.
     */
    private PreferenceStyleFragment searchResultsFragment;
    private PreferencesPresenter preferencesPresenter;
    /**
     * Null until the first getWineTypesSuccess with a non-empty list; replaced by a new adapter on
     * each later non-empty success.
     */
    private FragmentPagerAdapter pagerAdapter;
    private Customer customer;

    public PreferencesFragment() {// Required empty public constructor
    }

    /**
     * Passes the customer through the arguments bundle so getDataFromIntent can read it back,
     * including after the system recreates the fragment.
     */
    public static PreferencesFragment newInstance(Customer customer) {
        PreferencesFragment fragment = new PreferencesFragment();
        Bundle args = new Bundle();
        args.putParcelable("customer", customer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Building the presenter starts the wine type load at once, since its constructor shows
        // the progress indicator and fetches. customer must therefore already be set from the
        // arguments by this point.
        preferencesPresenter = new PreferencesPresenter(customer, this);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        customer = getArguments().getParcelable("customer");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_preferences, container, false);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // The search results fragment shows all styles
        searchResultsFragment = PreferenceStyleFragment.newInstance(customer, WineType.ALL, appBarLayout);
        // Uses the child fragment manager because the container lies inside this fragment's own
        // layout.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, searchResultsFragment).commit();

        // Set up the tabs
        tabs.setIndicatorColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.selected));
        tabs.setIndicatorHeight(10);
        tabs.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.text));
        tabs.setDividerColor(Color.TRANSPARENT);
        tabs.setUnderlineColor(Color.TRANSPARENT);
        // getDimension returns pixels as a float, which is rounded to whole pixels for the tab
        // strip.
        tabs.setTextSize(Math.round(getResources().getDimension(R.dimen.font_title)));
        tabs.setTypeface(Fonts.getInstance().wrFontBold, Typeface.NORMAL);

        // Set the empty text
        emptyButton.setText(getString(R.string.refresh));
        emptyText.setText(getString(R.string.no_profile_found));

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isAdded()) {
                    // If they just cleared out the search text
                    if (Tools.isNullOrWhitespace(editable.toString())) {
                        // Clearing while already in tab mode, or whitespace-only text typed from
                        // the start, changes no views.
                        if (searchMode) {
                            // Switch back to the normal view
                            searchMode = false;
                            pager.setVisibility(View.VISIBLE);
                            search_results.setVisibility(View.GONE);
                            tabs.setVisibility(View.VISIBLE);
                            pagerAdapter.notifyDataSetChanged();
                            tabs.notifyDataSetChanged();
                        }
                    } else {
                        // If they are searching for something and weren't in search mode before
                        if (!searchMode) {
                            // Switch the view to search mode
                            searchMode = true;
                            pager.setVisibility(View.GONE);
                            // Scrolls the results back to the top each time search mode is
                            // entered, so the scroll position of an earlier search is not kept.
                            searchResultsFragment.scrollToTop();
                            search_results.setVisibility(View.VISIBLE);
                            tabs.setVisibility(View.GONE);
                            pagerAdapter.notifyDataSetChanged();
                            tabs.notifyDataSetChanged();
                        }
                    }

                    // Runs for every change, including a cleared box, so the results fragment also
                    // receives an empty or whitespace string.
                    searchResultsFragment.setSearchText(editable.toString());
                }
            }
        });

        // Only the search action is consumed, by hiding the keyboard. Returning false for other
        // actions leaves them to the default handling.
        searchView.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Tools.hideKeyboard(textView);
                return true;
            }

            return false;
        });
    }

    @Override
    public void getWineTypesSuccess(final ArrayList<WineType> wineTypes) {
        // Skips the update if the fragment is no longer attached, since the result arrives later
        // from the main thread.
        if (isAdded()) {
            // An empty list is shown like a failure: app bar and tabs hidden, empty layout shown.
            if (wineTypes.size() == 0) {
                appBarLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                tabs.setVisibility(View.GONE);
            } else {
                appBarLayout.setVisibility(View.VISIBLE);
                tabs.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                // One page per wine type, in list order. For example, with three types the pager
                // has three pages, and the tab at index 1 is titled with the second type's display
                // name and shows a style fragment for that type.
                pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        return PreferenceStyleFragment.newInstance(customer, wineTypes.get(position), appBarLayout);
                    }

                    @Override
                    public int getCount() {
                        return wineTypes.size();
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        return wineTypes.get(position).getDisplayName();
                    }

                    // Returning null gives the pager no saved adapter state to restore.
                    @Override
                    public Parcelable saveState() {
                        return null;
                    }
                };

                pager.setAdapter(pagerAdapter);
                // The tab strip builds its tabs from the pager's adapter, so this must follow
                // setAdapter.
                tabs.setViewPager(pager);
            }
        }
    }

    @Override
    public void getWineTypesFail() {
        // Show the empty view
        appBarLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        tabs.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter is created only in onViewCreated, so it is null if the view was never
        // created.
        if (preferencesPresenter != null) {
            preferencesPresenter.detachView();
        }
    }

    @Override
    public void emptyButtonClicked() {
        super.emptyButtonClicked();
        showProgressIndicator();
        // Reloads through the presenter's pulledToRefresh, which calls getWineTypes with refresh
        // set to true.
        preferencesPresenter.pulledToRefresh();
    }
}
