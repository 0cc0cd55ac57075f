/*
 * Hosts the party lists as three tabs, Active, Scheduled and Archived, and turns toolbar and
 * dialog actions into PartiesPresenter calls. The presenter is created in onViewCreated and
 * reports back through getPartiesSuccess and partyUpdated; both rebuild the pager through
 * reloadData. Archiving goes through a ConfirmationDialog whose confirmation arrives in
 * affirmativeClicked, while activating calls the presenter directly. The overflow menu's single
 * option starts EditPartyActivity for a new party. homeInterface links the fragment to its host
 * between onAttach and onDetach.
 */
package com.lorlerel.manager.sections.multirate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.JsonObject;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.Party;
import com.lorlerel.manager.sections.home.HomeInterface;
import com.lorlerel.manager.sections.home.HomeState;
import com.lorlerel.manager.sections.multirate.editparty.EditPartyActivity;
import com.lorlerel.manager.tools.Fonts;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.MultipleChoiceDialog;

import java.util.ArrayList;
import java.util.Date;

public class PartiesFragment extends BaseFragment implements PartiesMvpView, MultipleChoiceDialog.MultipleChoiceInterface, ConfirmationDialog.ConfirmInterface {

	/**
	 * These are dialog request ids. The callbacks below do not check them, since in this class
	 * each dialog type is opened with only one id.
	 */
	private static final int ID_MAIN_MENU = 0;
	private static final int ID_ARCHIVE = 1;

	private HomeInterface homeInterface;
	private PartiesPresenter partiesPresenter;
	private FragmentPagerAdapter pagerAdapter;

	@BindView(R.id.pager) public ViewPager pager;
	@BindView(R.id.tabs) public PagerSlidingTabStrip tabs;

	public static PartiesFragment newInstance() {
		PartiesFragment fragment = new PartiesFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		createMenu();

		// A presenter left from an earlier view is detached before it is replaced, so only one
		// presenter stays attached to this fragment.
		if (partiesPresenter != null) {
			partiesPresenter.detachView();
		}
		partiesPresenter = new PartiesPresenter(this);
	}

	/**
	 * Resets the host activity's toolbar menu to menu_imports. It does nothing when the fragment
	 * is not attached or the activity has no toolbar. The host must be a BaseActivity, or the cast
	 * fails.
	 */
	public void createMenu() {
		if(getActivity() == null)
			return;
		Toolbar toolbar = ((BaseActivity)getActivity()).toolbar;
		if(toolbar == null)
			return;
		Menu menu = toolbar.getMenu();
		if(menu != null)
			menu.clear();
		toolbar.inflateMenu(R.menu.menu_imports);
	}

	@Override
	public void getDataFromIntent() {
		super.getDataFromIntent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_parties, container, false);
	}

	@Override
	public void setupLayout() {
		super.setupLayout();
		Context context = WineRing.getAppContext();
		tabs.setIndicatorColor(ContextCompat.getColor(context, R.color.selected));
		tabs.setIndicatorHeight(10);
		tabs.setTextColor(ContextCompat.getColor(context, R.color.text));
		tabs.setDividerColor(Color.TRANSPARENT);
		tabs.setUnderlineColor(Color.TRANSPARENT);
		// getDimension returns pixels as a float; the value is rounded to the int the tab strip
		// takes.
		tabs.setTextSize(Math.round(getResources().getDimension(R.dimen.font_title)));
		tabs.setTypeface(Fonts.getInstance().wrFontBold, 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.action_overflow:
				// The menu offers one option, so optionClicked only needs to test which == 0.
				ArrayList<String> options = new ArrayList<>();
				options.add(getString(R.string.new_party));
				MultipleChoiceDialog dialog = MultipleChoiceDialog.newInstance(ID_MAIN_MENU, getString(R.string.parties), options);
				dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void refresh() {
		partiesPresenter.pulledToRefresh();
	}

	public void archiveParty(Party party) {
		// The party travels inside the dialog, so affirmativeClicked gets it back as the
		// Parcelable argument.
		ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(ID_ARCHIVE, getString(R.string.archived_sure_party), getString(R.string.archive), party);
		confirmationDialog.show(getChildFragmentManager(), confirmationDialog.getClass().getSimpleName());
	}

	public void activateParty(Party party) {
		JsonObject object = new JsonObject();
		object.addProperty("active", true);
		// Undoes an archive: the party is marked active, and archived_at is sent as an empty
		// string.
		object.addProperty("archived_at", "");

		partiesPresenter.editParty(party.getId(), object);
	}

	public void setActiveParty(Party party) {
		partiesPresenter.setActiveParty(party);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_imports, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void getPartiesSuccess() {
		reloadData();
	}

	/**
	 * Builds a fresh three-page adapter on each call and reattaches the tab strip so its titles
	 * follow the new adapter. Positions 0, 1 and 2 map to PartiesSectionFragment.newInstance(true,
	 * false), (false, false) and (false, true). Any index above 1 falls to the last case.
	 */
	public void reloadData() {
		pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int index) {
				if(index == 0)
					return PartiesSectionFragment.newInstance(true, false);
				else if(index == 1)
					return PartiesSectionFragment.newInstance(false, false);
				else
					return PartiesSectionFragment.newInstance(false, true);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				if(position == 0)
					return getString(R.string.active);
				else if(position == 1)
					return getString(R.string.scheduled);
				else
					return getString(R.string.archived);
			}

			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Parcelable saveState() {
				// Returning null gives the pager no adapter state to restore.
				return null;
			}
		};
		pager.setAdapter(pagerAdapter);
		tabs.setViewPager(pager);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(partiesPresenter != null)
			partiesPresenter.detachView();
	}

	@Override
	public void emptyButtonClicked() {
		super.emptyButtonClicked();
		// Progress is shown first because the refreshed data arrives later, through the presenter
		// callbacks.
		showProgressIndicator();
		partiesPresenter.pulledToRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(homeInterface != null) {
			homeInterface.homeStateChanged(HomeState.MULTIRATE);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// homeInterface stays null when the host does not implement HomeInterface, and onResume
		// then skips the state change.
		if(context instanceof HomeInterface) {
			homeInterface = (HomeInterface) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		homeInterface = null;
	}

	@Override
	public void optionClicked(int id, Parcelable object, int which, String option) {
		if(which == 0) { //create a new party
			Intent intent = new Intent(getActivity(), EditPartyActivity.class);
			// A party_id of 0 is the value sent for the new-party case.
			intent.putExtra("party_id", 0);
			startActivity(intent);
		}
	}

	@Override
	public void negativeClicked(int id) {

	}

	@Override
	public void affirmativeClicked(int id, Parcelable object) {
		// Only the archive confirmation is opened in this class, so the id is not checked and the
		// Parcelable is the Party given to archiveParty. archived_at becomes the current time in
		// API format, and active becomes false.
		Party party = (Party) object;
		JsonObject paramObject = new JsonObject();
		paramObject.addProperty("archived_at", Tools.convertDateToAPITimeStamp(new Date()));
		paramObject.addProperty("active", false);

		partiesPresenter.editParty(party.getId(), paramObject);
	}

	@Override
	public void partyUpdated(Party party) {
		reloadData();
		// Tab choice works as follows. A party that is active with a blank archived_at goes to
		// Active (0). Any non-blank archived_at goes to Archived (2), even when active is true.
		// Every other party goes to Scheduled (1). For example, a party returned with archived_at
		// set and active false lands on tab 2.
		if(party.isActive() && Tools.isNullOrWhitespace(party.getArchived_at())) {
			pager.setCurrentItem(0);
		}
		else if(!Tools.isNullOrWhitespace(party.getArchived_at())) {
			pager.setCurrentItem(2);
		}
		else {
			pager.setCurrentItem(1);
		}
	}
}
