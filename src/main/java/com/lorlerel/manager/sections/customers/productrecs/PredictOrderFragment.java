/*
 * Runs a three-step flow (pick a collection, pick customers, see results) inside one child
 * container, R.id.fragment_container. Each step method swaps in that step's child fragment,
 * updates the numbered step images and sets the prompt text. The collections child calls
 * moveToCustomers when a collection is tapped. Tapping image two only moves forward once
 * PredictOrderCollectionsPresenter holds a selected collection. The customers step can call
 * updateMessageWithCustomerCount to rewrite the prompt without changing steps.
 */
package com.lorlerel.manager.sections.customers.productrecs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.sections.customers.productrecs.collections.PredictOrderCollectionsFragment;
import com.lorlerel.manager.sections.customers.productrecs.collections.PredictOrderCollectionsPresenter;
import com.lorlerel.manager.sections.customers.productrecs.customers.PredictOrderCustomersFragment;
import com.lorlerel.manager.sections.customers.productrecs.results.PredictOrderResultsFragment;
import com.lorlerel.manager.views.WRTextView;

public class PredictOrderFragment extends BaseFragment {

    @BindView(R.id.message)
    protected WRTextView message;

    @BindView(R.id.one)
    protected ImageView one;

    @BindView(R.id.two)
    protected ImageView two;

    @BindView(R.id.three)
    protected ImageView three;

    public static PredictOrderFragment newInstance() {
        return new PredictOrderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_predict_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every time the view is created, the flow starts over at step one.
        addInitialFragment();
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        toggleToolbarDivider(false);
    }

    /**
     * Returns to step one by setting images two and three to their unfilled form. Image one is
     * never changed by any method here.
     */
    public void addInitialFragment() {
        two.setImageResource(R.drawable.ic_two);
        three.setImageResource(R.drawable.ic_three);

        message.setText(getString(R.string.first_select_collection));

        // commitAllowingStateLoss lets the swap go ahead even after state has been saved. The cost
        // is that the swap may be lost if the fragment is later restored.
        getChildFragmentManager().
                beginTransaction()
                .replace(R.id.fragment_container, PredictOrderCollectionsFragment.newInstance())
                .commitAllowingStateLoss();
    }

    /**
     * Also resets image three to unfilled, so going back from results to customers clears the
     * third step's mark.
     */
    public void moveToCustomers() {
        two.setImageResource(R.drawable.ic_two_filled);
        three.setImageResource(R.drawable.ic_three);

        message.setText(getString(R.string.now_select_customers));

        getChildFragmentManager().
                beginTransaction()
                .replace(R.id.fragment_container, PredictOrderCustomersFragment.newInstance())
                .commitAllowingStateLoss();
    }

    /**
     * Only image three is changed here; image two keeps the filled form set by moveToCustomers.
     */
    public void moveToResults() {
        three.setImageResource(R.drawable.ic_three_filled);

        message.setText(getString(R.string.here_are_results));

        getChildFragmentManager().
                beginTransaction()
                .replace(R.id.fragment_container, PredictOrderResultsFragment.newInstance())
                .commitAllowingStateLoss();
    }

    /**
     * -1 means all customers are selected, and 0 brings back the step-two prompt. Any other count
     * is written in front of the string, so 3 gives "3 " followed by the customer_selected text.
     */
    public void updateMessageWithCustomerCount(int customerCount) {
        if (customerCount == -1) {
            message.setText(getString(R.string.all_customers_selected));
        } else if (customerCount == 0) {
            message.setText(getString(R.string.now_select_customers));
        } else {
            message.setText(Integer.toString(customerCount) + " " + getString(R.string.customer_selected));
        }
    }

    @OnClick(R.id.one)
    public void oneClicked() {
        addInitialFragment();
    }

    @OnClick(R.id.two)
    public void twoClicked() {
        // Step two opens only after a collection is chosen. The presenter's constructor clears the
        // choice each time the collections list is rebuilt. Image three has no click handler, so
        // results are reached only through moveToCustomers' flow.
        if (PredictOrderCollectionsPresenter.getCollectionSelected() != null) {
            moveToCustomers();
        }
    }
}
