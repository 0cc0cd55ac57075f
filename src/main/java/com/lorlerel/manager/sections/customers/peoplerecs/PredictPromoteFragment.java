/*
 * Drives a three-step flow: pick a wine, pick customers, see results. Each step swaps a child
 * fragment into fragment_container and updates the numbered step icons and the prompt message.
 */
package com.lorlerel.manager.sections.customers.peoplerecs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.sections.customers.peoplerecs.customers.PredictPromoteCustomersFragment;
import com.lorlerel.manager.sections.customers.peoplerecs.results.PredictPromoteResultsFragment;
import com.lorlerel.manager.sections.customers.peoplerecs.wines.PredictPromoteWinesFragment;
import com.lorlerel.manager.sections.customers.peoplerecs.wines.PredictPromoteWinesPresenter;
import com.lorlerel.manager.views.WRTextView;

public class PredictPromoteFragment extends BaseFragment {

	@BindView(R.id.one)
	protected ImageView one;
	@BindView(R.id.two)
	protected ImageView two;
	@BindView(R.id.three)
	protected ImageView three;
	@BindView(R.id.message)
	protected WRTextView message;


	public static PredictPromoteFragment newInstance() {
		return new PredictPromoteFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_predict_promote, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		addInitialFragment();
	}

	@Override
	public void setupLayout() {
		super.setupLayout();
		toggleToolbarDivider(false);
	}

	@OnClick(R.id.one)
	public void oneClicked() {
		addInitialFragment();
	}

	@OnClick(R.id.two)
	public void twoClicked() {
		// Step two opens only once a wine is selected in PredictPromoteWinesPresenter's static
		// state; otherwise the tap does nothing. Step three has no click handler.
		if (PredictPromoteWinesPresenter.getWineSelected() != null) {
			moveToCustomers();
		}
	}

	public void addInitialFragment() {
		// Both later icons are reset to unfilled, since step one can be reopened from any later
		// step.
		two.setImageResource(R.drawable.ic_two);
		three.setImageResource(R.drawable.ic_three);

		message.setText(getString(R.string.first_select_wine));

		// commitAllowingStateLoss lets the swap run even after state is saved, though such a
		// change can be lost if the activity is recreated.
		getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, PredictPromoteWinesFragment.newInstance()).commitAllowingStateLoss();
	}

	public void moveToCustomers() {
		two.setImageResource(R.drawable.ic_two_filled);
		three.setImageResource(R.drawable.ic_three);

		message.setText(getString(R.string.now_select_customers));

		getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, PredictPromoteCustomersFragment.newInstance()).commitAllowingStateLoss();
	}

	public void moveToResults() {
		// Only the third icon changes; the second is left as it is.
		three.setImageResource(R.drawable.ic_three_filled);

		message.setText(getString(R.string.here_are_results));

		getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, PredictPromoteResultsFragment.newInstance()).commitAllowingStateLoss();
	}

	public void updateMessageWithCustomerCount(int count) {
		// -1 means all customers and 0 restores the step-two prompt; any other count is shown as a
		// number, e.g. 3 gives "3 " followed by the customer_selected string.
		if(count==-1) {
			message.setText(getString(R.string.all_customers_selected));
		} else if(count==0) {
			message.setText(getString(R.string.now_select_customers));
		} else {
			message.setText(Integer.toString(count) + " " + getString(R.string.customer_selected));
		}
	}
}
