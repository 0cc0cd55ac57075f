/*
 * Shows the selected channel's wine collections as a searchable list and returns the tapped one to
 * the activity that started this screen. onCreate builds a LocationListPresenter, which starts
 * loading at once and later hands the sorted list to swapData on the main thread. Each edit of the
 * search field re-filters the adapter. Tapping a LocCollection puts its Collection and the
 * caller's editingId into the result and finishes; onDestroy detaches the presenter.
 */
package com.lorlerel.manager.sections.customers.recs.locationlist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.LocCollection;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public class LocationListActivity extends BaseActivity implements FlexibleAdapter.OnItemClickListener, LocationListMvpView {

    @BindView(R.id.appBarLayout) protected View appBarLayout;
    @BindView(R.id.recycler_view) public RecyclerView recyclerView;
    @BindView(R.id.fast_scroller) protected FastScroller fastScroller;
    @BindView(R.id.search_view) protected EditText searchView;

    private LocationListPresenter locationListPresenter;

    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter's constructor already starts the load, so no separate start call follows;
        // results come back later through swapData.
        locationListPresenter = new LocationListPresenter(this);

    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
    }

    @Override
    public void setContentView() {
        super.setContentView();
        // The @BindView fields refer to ids in this layout, so it has to be the one set here.
        setContentView(R.layout.activity_location_list);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        title.setText(getString(R.string.select_a_wine_collection));

        //Setup recyclerView
        adapter = new BaseAdapter(null, LocationListActivity.this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(LocationListActivity.this);
        adapter.handleSearchBarScrolling(layoutManager, appBarLayout);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        // Returning false lets the touch go on to the list for scrolling and clicks; the listener
        // only hides the keyboard.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            Tools.hideKeyboard(view);
            return false;
        });
        adapter.setFastScroller(fastScroller);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is applied on every edit, so deleting characters widens
                // the filter again.
                adapter.setFilter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        toggleToolbarDivider(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Guarded because the presenter is only assigned in onCreate.
        if (locationListPresenter != null) {
            locationListPresenter.detachView();
        }
    }

    // MvpView Callback Methods

    @Override
    public void swapData(List<LocCollection> collections) {
        // Needs the adapter built in setupLayout; the whole list is replaced, not appended to.
        adapter.updateDataSet(collections);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        IFlexible item = adapter.getItem(position);

        // Taps on any other item type leave the screen open and set no result.
        if (item instanceof LocCollection) {

            Collection collection = ((LocCollection) item).getCollection();

            Intent returnIntent = new Intent();
            returnIntent.putExtra("collection", collection);
            // Echoes back the editingId the caller passed in, or 0 if it passed none, so the
            // caller gets it with the chosen collection.
            returnIntent.putExtra("editingId", getIntent().getLongExtra("editingId", 0));
            setResult(RESULT_OK, returnIntent);
            finish();
        }

        // Returning false tells the FlexibleAdapter not to mark the tapped item as activated.
        return false;
    }
}
