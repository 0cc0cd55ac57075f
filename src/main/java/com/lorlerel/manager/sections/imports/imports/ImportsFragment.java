/*
 * Shows a searchable list of imports with sticky headers for one channel or collection and routes
 * user actions to ImportsPresenter. The hasImports and isAdmin shared-preference flags gate
 * access: when both are false, no presenter is created, no menu is inflated, and the empty state
 * offers an Intercom chat instead of a refresh. The presenter pushes each new list through
 * swapData. Tapping a row opens its rows screen, a row's supplementary action asks for archive
 * confirmation, and the overflow menu creates an import or toggles archived imports. The dialogs
 * answer through ID_ARCHIVE and ID_MAIN_MENU.
 */
package com.lorlerel.manager.sections.imports.imports;

import android.content.Context;
import android.content.Intent;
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
import com.lorlerel.manager.models.Import;
import com.lorlerel.manager.sections.home.HomeInterface;
import com.lorlerel.manager.sections.home.HomeState;
import com.lorlerel.manager.sections.imports.createimport.CreateImportActivity;
import com.lorlerel.manager.sections.imports.importrows.ImportRowsActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.MultipleChoiceDialog;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;

public class ImportsFragment extends BaseFragment implements ImportsMvpView, SwipeRefreshLayout.OnRefreshListener, FlexibleAdapter.OnItemClickListener, BaseAdapter.SupplementaryOnItemClickListener, ConfirmationDialog.ConfirmInterface, MultipleChoiceDialog.MultipleChoiceInterface {

	/**
	 * Request ids handed to the dialogs so affirmativeClicked and optionClicked can tell which
	 * dialog answered.
	 */
	private static final int ID_ARCHIVE = 0;
	private static final int ID_MAIN_MENU = 1;

	@BindView(R.id.recycler_view)
	protected RecyclerView recyclerView;
	@BindView(R.id.search_view)
	protected EditText searchView;
	@BindView(R.id.appBarLayout)
	protected View appBarLayout;
	@BindView(R.id.fast_scroller)
	protected FastScroller fastScroller;

	private BaseAdapter adapter;

	private ImportsPresenter importsPresenter;

	private long channel_id;
	private long collection_id;

	private HomeInterface homeInterface;

	/**
	 * Stores both ids in the argument bundle that getDataFromIntent reads back.
	 */
	public static ImportsFragment newInstance(long channel_id, long collection_id) {

		ImportsFragment fragment = new ImportsFragment();
		Bundle args = new Bundle();
		args.putLong("channel_id", channel_id);
		args.putLong("collection_id", collection_id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void getDataFromIntent() {
		super.getDataFromIntent();

		channel_id = getArguments().getLong("channel_id");
		collection_id = getArguments().getLong("collection_id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_imports, container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The same flag check decides in onViewCreated whether a presenter exists, and the menu
		// actions call that presenter.
		if (Tools.getSharedPreferences().getBoolean("hasImports", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false)) {
			inflater.inflate(R.menu.menu_imports, menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_overflow:

				ArrayList<String> strings = new ArrayList<>();
				strings.add(getString(R.string.new_import));

				// The label of the second option follows the current toggle, and optionClicked
				// relies on index 0 being a new import and any other index being the archive
				// toggle.
				if (importsPresenter.isIncludeArchived()) {
					strings.add(getString(R.string.hide_archived_imports));
				} else {
					strings.add(getString(R.string.view_archived_imports));
				}

				MultipleChoiceDialog dialog = MultipleChoiceDialog.newInstance(ID_MAIN_MENU, getString(R.string.imports), strings);
				dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void setupLayout() {
		super.setupLayout();

		// This fragment is passed twice because it implements both
		// FlexibleAdapter.OnItemClickListener and BaseAdapter.SupplementaryOnItemClickListener.
		adapter = new BaseAdapter(emptyLayout,this, this);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		adapter.handleSearchBarScrolling(layoutManager, appBarLayout);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Returning false hides the keyboard without consuming the touch, so scrolling and clicks
		// still reach the list.
		recyclerView.setOnTouchListener(((v, event) -> {
			Tools.hideKeyboard(v);
			return false;
		}));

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
			public void afterTextChanged(Editable s) {
				// This fires on every edit, including the programmatic clears in swapData and
				// onRefresh, which reset the adapter filter to empty; the isAdded check skips
				// filtering once the fragment is detached.
				if (isAdded()) {
					adapter.setFilter(s.toString());
				}
			}
		});

		searchView.setOnEditorActionListener(((v, actionId, event) -> {
			// The search key only hides the keyboard because filtering already ran as the text
			// changed; other actions return false so default handling runs.
			if (actionId == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
				Tools.hideKeyboard(getView());
				return true;
			}

			return false;
		}));

		// Without access, no presenter will ever load data, so the empty layout is shown at once
		// and search is hidden.
		if (!Tools.getSharedPreferences().getBoolean("hasImports", false) && !Tools.getSharedPreferences().getBoolean("isAdmin", false)) {
			emptyText.setText(getString(R.string.no_imports));
			emptyButton.setText(getString(R.string.chat_with_us));
			emptyLayout.setVisibility(View.VISIBLE);
			searchView.setVisibility(View.GONE);
		} else {
			emptyText.setText(getString(R.string.no_imports_found));
			emptyButton.setText(getString(R.string.refresh));
			searchView.setVisibility(View.VISIBLE);
		}

		toggleToolbarDivider(false);
	}

	@Override
	public void emptyButtonClicked() {
		super.emptyButtonClicked();

		// The button's role matches the text set in setupLayout: without access it opens the
		// Intercom messenger, otherwise it shows progress and forces a server reload.
		if (!Tools.getSharedPreferences().getBoolean("hasImports", false) && !Tools.getSharedPreferences().getBoolean("isAdmin", false)) {
			Intercom.client().displayMessenger();
		} else {
			showProgressIndicator();
			importsPresenter.pulledToRefresh();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// createMenu also rebuilds the host toolbar's menu directly, and onPrepareOptionsMenu
		// repeats this each time the menu is prepared.
		setHasOptionsMenu(true);
		createMenu();

		if (Tools.getSharedPreferences().getBoolean("hasImports", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false)) {
			// Any earlier presenter is detached before it is replaced, and the new presenter
			// starts loading from its constructor.
			if (importsPresenter != null) {
				importsPresenter.detachView();
			}
			importsPresenter = new ImportsPresenter(channel_id, collection_id, this);
		}
	}

	@Override
	public void swapData(ArrayList<Import> imports) {

		// Clearing the search text also clears the adapter filter through the text watcher, so the
		// new data shows unfiltered.
		if (isAdded()) {
			adapter.updateDataSet(imports);
			searchView.setText("");
		}

	}

	@Override
	public void onRefresh() {

		// Without access there is nothing to reload, so the spinner is stopped at once.
		if (!Tools.getSharedPreferences().getBoolean("hasImports", false) && !Tools.getSharedPreferences().getBoolean("isAdmin", false)) {
			swipeRefreshLayout.setRefreshing(false);
		} else {
			// pulledToRefresh forces a server load and skips the cached answer.
			searchView.setText("");
			importsPresenter.pulledToRefresh();
		}

	}

	@Override
	public boolean onItemClick(View view, int position) {

		IFlexible flexible = adapter.getItem(position);

		// Positions can hold items that are not Import, and those are ignored.
		if (flexible instanceof Import) {
			Import importItem = (Import) flexible;

			// Rows can be opened only after matching has been attempted for all of them; before
			// that, a snackbar reports that processing is still going on.
			if (importItem.isAll_rows_match_attempted()) {
				Intent intent = new Intent(getActivity(), ImportRowsActivity.class);
				intent.putExtra("import_id", importItem.getId());
				intent.putExtra("collection_id", importItem.getCollection_id());
				startActivity(intent);
			} else {
				showSnackBar(getString(R.string.still_processing_error), true);
			}

		}

		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (importsPresenter != null) importsPresenter.detachView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reports IMPORTS only when the host implements HomeInterface; otherwise homeInterface
		// stays null, and onDetach clears it again.
		if (homeInterface != null) homeInterface.homeStateChanged(HomeState.IMPORTS);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof HomeInterface) {
			homeInterface = (HomeInterface) context;
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		createMenu();
	}

	public void createMenu() {
		// Returns early when there is no activity or no toolbar. Clearing the menu first stops
		// repeated calls from stacking duplicate entries.
		if (getActivity() == null) return;
		Toolbar toolbar = ((BaseActivity) getActivity()).toolbar;
		if (toolbar == null) return;
		Menu menu = toolbar.getMenu();
		if (menu != null) menu.clear();

		if (Tools.getSharedPreferences().getBoolean("hasImports", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false)) {
			toolbar.inflateMenu(R.menu.menu_imports);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		homeInterface = null;
	}

	@Override
	public void onSupplementaryItemClick(int id, int position) {
		IFlexible flexible = adapter.getItem(position);

		if (flexible instanceof Import) {
			Import imported = (Import) flexible;

			// The Import is attached as the dialog's Parcelable payload and comes back in
			// affirmativeClicked.
			ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(ID_ARCHIVE, getString(R.string.archived_sure), getString(R.string.archive), imported);
			confirmationDialog.show(getChildFragmentManager(), confirmationDialog.getClass().getSimpleName());
		}
	}

	@Override
	public void affirmativeClicked(int id, Parcelable data) {

		if (id == ID_ARCHIVE) {
			// Only the archive dialog reports here, with the Import attached in
			// onSupplementaryItemClick.
			Import imported = (Import) data;
			importsPresenter.archiveImport(imported);
		}

	}

	@Override
	public void negativeClicked(int id) {

	}

	@Override
	public void optionClicked(int id, Parcelable data, int index, String option) {

		if (id == ID_MAIN_MENU) {
			// Index 0 is the new-import entry, matching the order of the list built in
			// onOptionsItemSelected.
			if (index == 0) {
				Intent intent = new Intent(getActivity(), CreateImportActivity.class);
				intent.putExtra("channel_id", Tools.getSharedPreferences().getLong("selectedChannelId", 0));
				intent.putExtra("collection_id", collection_id);
				startActivity(intent);
			} else {
				// Flips the archived filter and reloads without forcing the server. When the ids'
				// hasCalled flags are set, the filtered list first comes from the local database.
				importsPresenter.setIncludeArchived(!importsPresenter.isIncludeArchived());
				importsPresenter.doFullLoad(false, channel_id, collection_id);
			}
		}

	}
}
