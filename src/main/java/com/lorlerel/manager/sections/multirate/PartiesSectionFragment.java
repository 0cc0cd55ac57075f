/*
 * Shows one of three party lists (active, archived or scheduled) in a searchable list with sticky
 * headers, and forwards user actions to the parent fragment. The two boolean arguments set by
 * newInstance are read back in getDataFromIntent, and they pick which PartyTools list feeds the
 * adapter in setupLayout. Refresh, archive, activate and active-party selection are all delegated
 * to the parent PartiesFragment. Tapping a row also opens the collections screen for the selected
 * channel, and the edit action opens the edit screen for that party.
 */
package com.lorlerel.manager.sections.multirate;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.Party;
import com.lorlerel.manager.sections.collections.collections.CollectionsActivity;
import com.lorlerel.manager.sections.multirate.editparty.EditPartyActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

public class PartiesSectionFragment
    extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        FlexibleAdapter.OnItemClickListener,
        BaseAdapter.SupplementaryOnItemClickListener {

  @BindView(R.id.recycler_view)
  protected RecyclerView recyclerView;

  @BindView(R.id.search_view)
  protected EditText searchView;

  @BindView(R.id.appBarLayout)
  protected View appBarLayout;

  @BindView(R.id.fast_scroller)
  protected FastScroller fastScroller;

  private BaseAdapter adapter;
  private boolean active;
  private boolean archived;

  /**
   * Active takes precedence over archived; with both false the scheduled list is shown.
   */
  public static PartiesSectionFragment newInstance(boolean active, boolean archived) {
    PartiesSectionFragment fragment = new PartiesSectionFragment();
    Bundle arguments = new Bundle();
    arguments.putBoolean("active", active);
    arguments.putBoolean("archived", archived);
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void getDataFromIntent() {
    super.getDataFromIntent();

    // Requires the fragment to have been created through newInstance, because getArguments is
    // dereferenced without a check.
    active = getArguments().getBoolean("active");
    archived = getArguments().getBoolean("archived");
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_parties_section, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void setupLayout() {
    super.setupLayout();

    // The adapter gets the empty-state layout from the base fragment and this fragment as both the
    // item-click and the supplementary-click listener.
    adapter = new BaseAdapter(emptyLayout, this, this);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    // The adapter gets the layout manager before it is attached to the list, so it can tie list
    // scrolling to the app bar that holds the search field.
    adapter.handleSearchBarScrolling(layoutManager, appBarLayout);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(
        new VerticalSpaceItemDecoration(
            (int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
    recyclerView.setHasFixedSize(true);
    // Returning false lets the touch reach the list, so scrolling still works after the keyboard
    // is hidden.
    recyclerView.setOnTouchListener(
        (v, event) -> {
          // close the keyboard when the list is touched
          Tools.hideKeyboard(v);
          return false;
        });

    adapter.setDisplayHeadersAtStartUp(true);
    adapter.setStickyHeaders(true);
    adapter.setFastScroller(fastScroller);

    swipeRefreshLayout.setOnRefreshListener(this);

    searchView.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

          @Override
          public void afterTextChanged(Editable editable) {
            // Each keystroke refilters the adapter with the full current text; isAdded skips
            // filtering once the fragment is detached.
            if (isAdded()) adapter.setFilter(editable.toString());
          }
        });

    searchView.setOnEditorActionListener(
        (textView, actionId, event) -> {
          // Only the search key is consumed; other editor actions return false and get default
          // handling.
          if (actionId == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
            Tools.hideKeyboard(getView());
            return true;
          }
          return false;
        });

    emptyText.setText(getString(R.string.no_parties_found));
    emptyButton.setText(getString(R.string.refresh));

    // Reads the list reference cached in the PartyTools singleton at setup time, so the presenter
    // must have loaded the lists first.
    if (active) adapter.updateDataSet(PartyTools.getInstance().getActive());
    else if (archived) adapter.updateDataSet(PartyTools.getInstance().getArchived());
    else adapter.updateDataSet(PartyTools.getInstance().getScheduled());
  }

  @Override
  public void onRefresh() {
    // The swipe only asks the parent to refresh; with no parent the gesture does nothing here.
    if (getParentFragment() != null) {
      ((PartiesFragment) getParentFragment()).refresh();
    }
  }

  @Override
  public void emptyButtonClicked() {
    super.emptyButtonClicked();
    onRefresh();
  }

  /**
   * Marks the tapped party active through the parent and opens the collections screen in multirate
   * mode for the stored channel, using 0 when none is stored.
   */
  @Override
  public boolean onItemClick(View view, int position) {
    IFlexible item = adapter.getItem(position);
    if (item instanceof Party) {
      ((PartiesFragment) getParentFragment()).setActiveParty((Party) item);

      Intent intent = new Intent(getActivity(), CollectionsActivity.class);
      intent.putExtra(
          "channel_id",
          Tools.getSharedPreferences().getLong("selectedChannelId", 0));
      intent.putExtra("multirate", true);

      startActivity(intent);
    }
    // Returning false tells FlexibleAdapter not to activate the clicked item.
    return false;
  }

  @Override
  public void onSupplementaryItemClick(int viewType, int position) {
    IFlexible item = adapter.getItem(position);
    if (item instanceof Party) {
      // viewType 0 archives the party, 1 opens the edit screen with the party id, and any other
      // value activates the party through the parent.
      if (viewType == 0) {
        final Party party = (Party) item;
        if (getParentFragment() != null) {
          ((PartiesFragment) getParentFragment()).archiveParty(party);
        }
      } else if (viewType == 1) {
        final Party party = (Party) item;
        Intent editPartyIntent = new Intent(getActivity(), EditPartyActivity.class);
        editPartyIntent.putExtra("party_id", party.getId());
        startActivity(editPartyIntent);
      } else {
        final Party party = (Party) item;
        if (getParentFragment() != null) {
          ((PartiesFragment) getParentFragment()).activateParty(party);
        }
      }
    }
  }
}
