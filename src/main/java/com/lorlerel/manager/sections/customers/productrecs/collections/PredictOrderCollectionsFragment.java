/*
 * Shows the selected channel's collections as a searchable, sticky-header list and passes the
 * tapped collection to the parent flow. It depends on two shared-preference flags, hasProductRecs
 * and isAdmin. With either flag set, a presenter is created, loads the collections, and delivers
 * them through swapData. With neither set, no presenter exists and the empty state offers a chat
 * instead of search. Typed text filters the adapter. Tapping a Collection stores it in the
 * presenter's static field and asks the parent to open the customers step.
 */
package com.lorlerel.manager.sections.customers.productrecs.collections;

import android.os.Bundle;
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
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.sections.customers.productrecs.PredictOrderFragment;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.GridLayoutManager;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;

public class PredictOrderCollectionsFragment extends BaseFragment implements PredictOrderCollectionsMvpView, FlexibleAdapter.OnItemClickListener {

    private BaseAdapter adapter;
    private PredictOrderCollectionsPresenter predictOrderCollectionsPresenter;

    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;

    @BindView(R.id.search_view)
    protected EditText searchView;

    @BindView(R.id.appBarLayout)
    protected View appBarLayout;

    @BindView(R.id.fast_scroller)
    protected FastScroller fastScroller;

    public static PredictOrderCollectionsFragment newInstance() {
        PredictOrderCollectionsFragment fragment = new PredictOrderCollectionsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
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
        return inflater.inflate(R.layout.fragment_predict_order_collections, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Creating the presenter starts loading at once, because its constructor calls
        // getCollections. This test must match the ones in setupLayout and emptyButtonClicked.
        if (Tools.getSharedPreferences().getBoolean("hasProductRecs", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false)) {
            predictOrderCollectionsPresenter = new PredictOrderCollectionsPresenter(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without either flag no presenter was created, so there is nothing to detach.
        if (predictOrderCollectionsPresenter != null) {
            predictOrderCollectionsPresenter.detachView();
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
        adapter.handleSearchBarScrolling(layoutManager, appBarLayout);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int)recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Touching the list hides the keyboard. Returning false lets the touch still reach
        // scrolling and item clicks.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            Tools.hideKeyboard(view);
            return false;
        });

        adapter.setDisplayHeadersAtStartUp(true);
        adapter.setStickyHeaders(true);
        adapter.setFastScroller(fastScroller);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Skips filtering if the fragment is no longer attached when the text changes.
                if (isAdded()) {
                    adapter.setFilter(editable.toString());
                }
            }
        });
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            // The search key only hides the keyboard, since afterTextChanged has already filtered
            // on each edit. Returning true consumes the action; other actions return false and
            // keep default handling.
            if(actionId == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
                Tools.hideKeyboard(getView());
                return true;
            }

            return false;
        });

        // Without either flag, the empty state explains that product recommendations are
        // unavailable, offers a chat, and hides the search box. Otherwise the empty state is for a
        // search with no matches and offers to clear it, and the search box takes focus with the
        // keyboard shown.
        if (!Tools.getSharedPreferences().getBoolean("hasProductRecs", false) && !Tools.getSharedPreferences().getBoolean("isAdmin", false)) {
            emptyText.setText(getString(R.string.no_product_recs));
            emptyButton.setText(getString(R.string.chat_with_us));

            emptyLayout.setVisibility(View.VISIBLE);

            searchView.setVisibility(View.GONE);
        } else {
            emptyText.setText(getString(R.string.no_collections_found));
            emptyButton.setText(getString(R.string.clear_search));

            searchView.requestFocus();
            Tools.showKeyboard(searchView);
        }
    }

    @Override
    public void emptyButtonClicked() {
        super.emptyButtonClicked();

        // Opens the Intercom messenger when the user lacks both flags. Otherwise it clears the
        // search text, which through the TextWatcher resets the filter to an empty string.
        if (!Tools.getSharedPreferences().getBoolean("hasProductRecs", false) && !Tools.getSharedPreferences().getBoolean("isAdmin", false)) {
            Intercom.client().displayMessenger();
        } else {
            searchView.setText("");
        }
    }

    @Override
    public void swapData(ArrayList<BaseRecyclerViewItem> baseRecyclerViewItems) {
        // Called from the presenter's main-looper handler with the loaded items, replacing the
        // adapter's whole data set.
        adapter.updateDataSet(baseRecyclerViewItems);
    }

    @Override
    public boolean onItemClick(View view, int i) {
        Tools.hideKeyboard(getActivity());

        IFlexible item = adapter.getItem(i);

        // Only Collection items act on a tap; other item types do nothing. The selection is stored
        // before moveToCustomers so that twoClicked and later steps can read it. The cast assumes
        // this fragment sits inside PredictOrderFragment.
        if (item instanceof Collection) {
            PredictOrderCollectionsPresenter.setCollectionSelected((Collection) item);

            PredictOrderFragment parentFragment = (PredictOrderFragment) getParentFragment();
            parentFragment.moveToCustomers();
        }

        // Returning false tells FlexibleAdapter not to mark the tapped item as activated.
        return false;
    }
}
