/*
 * Shows the selected account's plan and usage counts. onViewCreated clears the toolbar menu and
 * creates the presenter, whose constructor starts the metrics fetch at once; the presenter later
 * calls metricsDelivered on the main thread to fill the value fields. Those fields take their
 * counts from the Metrics object and the plan name, renewal date, venue limit and feature flags
 * from shared preferences. The host context must implement HomeInterface: it is cast in onAttach,
 * told ACCOUNT_USAGE on each resume and dropped in onDetach, while the presenter is detached in
 * onDestroy.
 */
package com.lorlerel.manager.sections.accounts.usage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.Metrics;
import com.lorlerel.manager.sections.home.HomeInterface;
import com.lorlerel.manager.sections.home.HomeState;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRTextView;

import java.util.Date;

/*
 * AccountUsageFragment displays the account's plan and its usage metrics.
 */

public class AccountUsageFragment extends BaseFragment implements AccountUsageMvpView
{
	// Metrics Labels
	@BindView(R.id.planName) public WRTextView planName;
	@BindView(R.id.planRenews) public WRTextView planRenews;
	@BindView(R.id.channelsLabel) public WRTextView channelsLabel;
	@BindView(R.id.channelsValue) public WRTextView channelsValue;
	@BindView(R.id.collectionsLabel) public WRTextView collectionsLabel;
	@BindView(R.id.collectionsValue) public WRTextView collectionsValue;
	@BindView(R.id.skusLabel) public WRTextView skusLabel;
	@BindView(R.id.skusValue) public WRTextView skusValue;
	@BindView(R.id.usersLabel) public WRTextView usersLabel;
	@BindView(R.id.usersValue) public WRTextView usersValue;
	@BindView(R.id.customersLabel) public WRTextView customersLabel;
	@BindView(R.id.customersValue) public WRTextView customersValue;
	@BindView(R.id.importsLabel) public WRTextView importsLabel;
	@BindView(R.id.importsValue) public WRTextView importsValue;
	@BindView(R.id.productLabel) public WRTextView productLabel;
	@BindView(R.id.productValue) public WRTextView productValue;
	@BindView(R.id.peopleLabel) public WRTextView peopleLabel;
	@BindView(R.id.peopleValue) public WRTextView peopleValue;
	@BindView(R.id.emailLabel) public WRTextView emailLabel;
	@BindView(R.id.emailValue) public WRTextView emailValue;
	/**
	 * The field names venueLabel and venueValue differ from their ids venuesLabel and venuesValue;
	 * the binding class maps them by id.
	 */
	@BindView(R.id.venuesLabel) public WRTextView venueLabel;
	@BindView(R.id.venuesValue) public WRTextView venueValue;

	/**
	 * Null until onViewCreated runs, which is why onDestroy checks it before detaching.
	 */
	private AccountUsagePresenter accountUsagePresenter;
	/**
	 * Set by casting the context in onAttach, so a host that does not implement HomeInterface
	 * fails there with a ClassCastException; null again after onDetach.
	 */
	private HomeInterface homeInterface;

	public static AccountUsageFragment newInstance()
	{
		AccountUsageFragment fragment = new AccountUsageFragment();
		// An empty arguments bundle is attached even though nothing reads arguments here.
		fragment.setArguments(new Bundle());
		return fragment;
	}

	///////////////////////////////////////////////////////////////////////////////////////
	//																					 //
	//									Lifecycle										 //
	//																					 //
	///////////////////////////////////////////////////////////////////////////////////////

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_usage, container, false);
	}

	// View setup is already done in onCreateView so we need to pass a view and a bundle to
	// build upon the original view with additional functionality that relies on the view.
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Enabling the options menu makes onPrepareOptionsMenu run, which clears the toolbar menu
		// again each time it is prepared.
		setHasOptionsMenu(true);
		createMenu();
		// Built last because its constructor immediately calls getMetrics, which calls
		// startRepeatingWork and showProgressIndicator on this view.
		accountUsagePresenter = new AccountUsagePresenter(this);
	}

	@Override
	public void setupLayout()
	{
		super.setupLayout();

		toggleToolbarDivider(true);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (accountUsagePresenter != null)
		{
			accountUsagePresenter.detachView();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Depends on onAttach having run first, which the fragment lifecycle guarantees before
		// onResume.
		homeInterface.homeStateChanged(HomeState.ACCOUNT_USAGE);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		homeInterface = (HomeInterface) context;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		// Clearing again here removes any items the shared activity toolbar gained since the last
		// call.
		createMenu();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		homeInterface = null;
	}

	///////////////////////////////////////////////////////////////////////////////////////
	//																					 //
	//								   UI Initialization  								 //
	//																					 //
	///////////////////////////////////////////////////////////////////////////////////////

	public void createMenu()
	{
		// getActivity() is null while the fragment is not attached, so there is no toolbar to
		// clear.
		if (getActivity() == null)
			return;

		// Assumes the host activity is a BaseActivity; any other host throws a ClassCastException.
		Toolbar toolbar = ((BaseActivity)getActivity()).toolbar;

		if (toolbar == null)
			return;

		Menu menu = toolbar.getMenu();

		if (menu != null)
		{
			// Removes every item, so this screen shows no toolbar actions.
			menu.clear();
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////
	//																					 //
	//								  Presenter Interface   						     //
	//																					 //
	///////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void metricsDelivered(Metrics metrics)
	{
		// Falls back to an empty plan name when the preference is missing.
		planName.setText(Tools.getSharedPreferences().getString("planName", ""));

		Date planRenewsDate = Tools.convertAPITimeStampToDate(Tools.getSharedPreferences().getString("planRenews", ""));
		// The label is the plan_renews_on string, a space, then the date formatted by
		// getMonthYearDay.
		planRenews.setText(getString(R.string.plan_renews_on) + " " + Tools.getMonthYearDay(planRenewsDate, null));

		channelsValue.setText(Integer.toString(metrics.getChannels()));
		collectionsValue.setText(Integer.toString(metrics.getCollections()));
		// The SKU count is read from getVintages.
		skusValue.setText(Integer.toString(metrics.getVintages()));
		usersValue.setText(Integer.toString(metrics.getUsers()));
		customersValue.setText(Integer.toString(metrics.getCustomers()));
		// Each feature flag defaults to false when missing, so the label then shows the disabled
		// string.
		importsValue.setText(Tools.getSharedPreferences().getBoolean("hasImports", false) ? getString(R.string.enabled) : getString(R.string.disabled));
		productValue.setText(Tools.getSharedPreferences().getBoolean("hasProductRecs", false) ? getString(R.string.enabled) : getString(R.string.disabled));
		peopleValue.setText(Tools.getSharedPreferences().getBoolean("hasPeopleRecs", false) ? getString(R.string.enabled) : getString(R.string.disabled));
		emailValue.setText(Tools.getSharedPreferences().getBoolean("hasEmailMarketing", false) ? getString(R.string.enabled) : getString(R.string.disabled));
		// With 3 venues and planMaxVenues stored as "5" this shows "3 / 5"; if the preference is
		// missing it shows "3 / ".
		venueValue.setText(Integer.toString(metrics.getVenues()) + " / " + Tools.getSharedPreferences().getString("planMaxVenues", ""));
	}
}
