/*
 * Drives a debounced wine search. Each edit cancels the pending timer; an empty box clears the
 * list, and other text starts a one-second timer that calls the presenter. The presenter posts
 * results back through `swapData`, which ignores them if the box has been cleared since. Tapping a
 * wine stores it as the presenter's static selection and asks the parent `PredictPromoteFragment`
 * to move to the customers step. Users without either the `hasPeopleRecs` or `isAdmin` preference
 * see an empty layout with a chat button instead of the search box.
 */
package com.lorlerel.manager.sections.customers.peoplerecs.wines;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.customers.peoplerecs.PredictPromoteFragment;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.GridLayoutManager;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;

public class PredictPromoteWinesFragment extends BaseFragment implements PredictPromoteWinesMvpView, FlexibleAdapter.OnItemClickListener {

    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;

    @BindView(R.id.search_view)
    protected EditText searchView;

    @BindView(R.id.appBarLayout)
    protected View appBarLayout;

    private PredictPromoteWinesPresenter wineSearchPresenter;

    private BaseAdapter adapter;

    private CountDownTimer countDownTimer;

    public static PredictPromoteWinesFragment newInstance() {
        PredictPromoteWinesFragment fragment = new PredictPromoteWinesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_predict_promote_wines, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Creating the presenter also resets the shared selected wine to null, so a new wine
        // screen starts with nothing picked.
        wineSearchPresenter = new PredictPromoteWinesPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter may be null if the view was never created, so it is detached only when it
        // exists.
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
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), adapter);
        adapter.handleSearchBarScrolling(mLayoutManager, appBarLayout);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnTouchListener((v, event) -> {
            Tools.hideKeyboard(v);
            return false;
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Cancelling the previous timer means only the last edit within a second triggers
                // a search. For example, typing "a" then "b" 300 ms apart starts a timer, cancels
                // it, and searches only "ab", 1000 ms after the "b".
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Emptying the box clears the list at once and starts no timer; any pending search
                // was already cancelled just above.
                if (searchView.getText().length() == 0) {
                    adapter.clearDataSet();
                } else {
                    // Only `onFinish` matters here. The timer runs 1000 ms in total, and its 500
                    // ms ticks do nothing.
                    countDownTimer = new CountDownTimer(1000, 500) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            // The timer can finish after the fragment has left its activity, so
                            // the search is skipped in that case.
                            if (isAdded()) {
                                wineSearchPresenter.searchWines(searchView.getText().toString());
                            }
                        }
                    }.start();
                }
            }
        });
        // The keyboard's search action only hides the keyboard and consumes the event. The search
        // itself is always started by the text watcher.
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
                Tools.hideKeyboard(getView());
                return true;
            }
            return false;
        });

        // Set People Recs specific empty layout... else show regular search
        if (!Tools.getSharedPreferences().getBoolean("hasPeopleRecs", false) && !Tools.getSharedPreferences().getBoolean("isAdmin", false)) {
            // Both preferences default to false when they are absent, so a user with neither flag
            // stored gets this state. The search box is hidden, so no search can start.
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.no_people_recs));
            emptyButton.setText(getString(R.string.chat_with_us));
            searchView.setVisibility(View.GONE);
        } else {
            emptyText.setText(getString(R.string.no_wines_found));
            emptyButton.setText(getString(R.string.clear_search));
            // For users who can search, the box takes focus and the keyboard opens straight away.
            searchView.requestFocus();
            Tools.showKeyboard(searchView);
        }
    }

    @Override
    public void emptyButtonClicked() {
        super.emptyButtonClicked();
        // Without People Recs open the chat... else clear the search
        if (!Tools.getSharedPreferences().getBoolean("hasPeopleRecs", false) && !Tools.getSharedPreferences().getBoolean("isAdmin", false)) {
            // Without People Recs, the empty-state button opens the Intercom messenger instead of
            // acting on the search.
            Intercom.client().displayMessenger();
        } else {
            // Clearing the text fires `afterTextChanged`, which cancels any pending timer and
            // empties the list.
            searchView.setText("");
        }
    }

    @Override
    public void swapData(ArrayList<BaseRecyclerViewItem> data) {
        // Results can arrive after the user has emptied the box. Without this check, a late "ab"
        // result would refill a list the user had just cleared.
        if (searchView.getText().length() > 0) {
            adapter.updateDataSet(data);
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {
        Tools.hideKeyboard(getActivity());
        // Only items that are `Wine` instances move the flow on; a tap on any other item type does
        // nothing.
        IFlexible item = adapter.getItem(position);
        if (item instanceof Wine) {
            // The selection is held statically, which is how the results step later reads it.
            PredictPromoteWinesPresenter.setWineSelected((Wine) item);
            ((PredictPromoteFragment) getParentFragment()).moveToCustomers();
        }
        // Returning false tells `FlexibleAdapter` not to activate the tapped item.
        return false;
    }
}
