/*
 * Contract that the customer-selection presenter calls on the main thread to show search results,
 * the full customer list and prediction success.
 */
package com.lorlerel.manager.sections.customers.peoplerecs.customers;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;

import java.util.ArrayList;

public interface PredictPromoteCustomersMvpView extends BaseMvpView {

    void swapData(ArrayList<BaseRecyclerViewItem> items);

    void showAllCurrentCustomerData();

    void predictPromoteSuccess();
}
