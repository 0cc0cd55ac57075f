/*
 * Shows one category of import rows in a searchable list with sticky headers, a fast scroller and
 * pull-to-refresh. The category comes from the arguments set by newInstance. Rows are read from
 * ImportRowsPresenter.getImportRows on setup and again whenever the presenter calls updateRows.
 * Tapping a row opens ImportRowActivity. The row's extra button either unconfirms a confirmed row
 * at once or asks before ignoring it. Both edits go to ImportRowsFragmentPresenter as JSON.
 * Refresh requests go to the host activity through ImportRowsInterface.
 */
package com.lorlerel.manager.sections.imports.importrows;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.gson.JsonObject;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.ImportRow;
import com.lorlerel.manager.sections.imports.importrow.ImportRowActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

public class ImportRowsFragment extends BaseFragment implements ImportRowsFragmentMvpView, SwipeRefreshLayout.OnRefreshListener, FlexibleAdapter.OnItemClickListener,
        BaseAdapter.SupplementaryOnItemClickListener, ConfirmationDialog.ConfirmInterface {
    /**
     * Request id for the ignore confirmation, which is shown through the child fragment manager.
     */
    private static final int ID_IGNORE = 0;

    private ImportRowType importRowType;
    /**
     * This is set in onAttach only when the host implements the interface, and cleared in
     * onDetach. Refresh calls depend on it being set.
     */
    private ImportRowsInterface importRowsInterface;
    private BaseAdapter adapter;
    private ImportRowsFragmentPresenter importRowsFragmentPresenter;

    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @BindView(R.id.search_view)
    protected EditText searchView;
    @BindView(R.id.appBarLayout)
    protected View appBarLayout;
    @BindView(R.id.fast_scroller)
    protected FastScroller fastScroller;

    /**
     * The type travels in the arguments Bundle as a Serializable enum, so it survives fragment
     * recreation.
     */
    public static ImportRowsFragment newInstance(ImportRowType importRowType) {
        ImportRowsFragment fragment = new ImportRowsFragment();
        Bundle args = new Bundle();
        args.putSerializable("importRowType", importRowType);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // getArguments is null unless the fragment was created through newInstance.
        importRowType = (ImportRowType) getArguments().getSerializable("importRowType");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_imports, container, false);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // The fragment serves as both the item-click and the supplementary-button listener.
        adapter = new BaseAdapter(emptyLayout, this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        adapter.handleSearchBarScrolling(linearLayoutManager, appBarLayout);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Touching the list hides the keyboard. Returning false lets the touch still reach
        // scrolling and item clicks.
        recyclerView.setOnTouchListener((v, event) -> {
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
            public void afterTextChanged(Editable filter) {
                // The isAdded check keeps text changes from filtering after the fragment is
                // detached.
                if (isAdded()) {
                    adapter.setFilter(filter.toString());
                }
            }
        });

        searchView.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search action is consumed, after hiding the keyboard. Other editor actions
            // return false and fall through.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
                Tools.hideKeyboard(getView());
                return true;
            }

            return false;
        });

        emptyText.setText(getString(R.string.nothing_to_see));
        emptyButton.setText(getString(R.string.refresh));

        adapter.updateDataSet(ImportRowsPresenter.getImportRows(importRowType));
    }

    @Override public void updateRows() {
        // The data set is re-read from the shared presenter store, because other tabs' edits can
        // move rows between categories.
        adapter.updateDataSet(ImportRowsPresenter.getImportRows(importRowType));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void emptyButtonClicked() {
        super.emptyButtonClicked();

        // Same path as pull-to-refresh. importRowsInterface must be attached.
        importRowsInterface.refresh();
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter exists only from onViewCreated onward, so button clicks before then have
        // nothing to send through. It is detached in onDestroy.
        importRowsFragmentPresenter = new ImportRowsFragmentPresenter(this);
    }

    @Override
    public void onRefresh() {
        importRowsInterface.refresh();
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // With headers shown, a position can hold a non-row item. Those clicks do nothing, and the
        // method always returns false.
        IFlexible iFlexible = adapter.getItem(position);

        if (iFlexible instanceof ImportRow) {
            ImportRow importRow = (ImportRow) iFlexible;

            Intent intent = new Intent(getActivity(), ImportRowActivity.class);
            intent.putExtra("importRowId", importRow.getId());
            // The tab's category goes along with the row id.
            intent.putExtra("importRowType", importRowType);
            startActivity(intent);
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (importRowsFragmentPresenter != null) {
            importRowsFragmentPresenter.detachView();
        }
    }

    @Override
    public void onSupplementaryItemClick(int buttonId, int position) {
        IFlexible iFlexible = adapter.getItem(position);

        if (iFlexible instanceof ImportRow) {
            ImportRow importRow = (ImportRow) iFlexible;

            // A confirmed row is unconfirmed right away, with confirmed false and wine_id blank.
            // Any other row is only ignored after a confirmation, which carries the row back as
            // its parcelable.
            if (importRow.isConfirmed()) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("confirmed", false);
                jsonObject.addProperty("wine_id", "");

                importRowsFragmentPresenter.updateImportRowInBackground(importRow, jsonObject);
            } else {
                ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(ID_IGNORE, getString(R.string.ignore_row_sure), getString(R.string.ignore), importRow);
                confirmationDialog.show(getChildFragmentManager(), confirmationDialog.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void affirmativeClicked(int requestId, Parcelable parcelable) {
        if (requestId == ID_IGNORE) {
            // Only this fragment's ID_IGNORE dialog is shown here, and it is created with an
            // ImportRow, so the cast holds.
            ImportRow importRow = (ImportRow) parcelable;
            JsonObject jsonObject = new JsonObject();
            // Ignoring archives the row and also clears its confirmation and wine link.
            jsonObject.addProperty("archived", true);
            jsonObject.addProperty("confirmed", false);
            jsonObject.addProperty("wine_id", "");
            importRowsFragmentPresenter.updateImportRowInBackground(importRow, jsonObject);
        }
    }

    @Override
    public void negativeClicked(int i) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement the interface, the field stays null.
        if (context instanceof ImportRowsFragment.ImportRowsInterface) {
            importRowsInterface = (ImportRowsFragment.ImportRowsInterface) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        importRowsInterface = null;
    }

    public interface ImportRowsInterface {
        void refresh();
    }
}
