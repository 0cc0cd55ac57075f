/*
 * Callbacks the customers presenter invokes on the main looper: search results, cached-list
 * refresh and prediction finished.
 */
package com.lorlerel.manager.sections.customers.productrecs.customers;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;

import java.util.ArrayList;

public interface PredictOrderCustomersMvpView extends BaseMvpView {
    void swapData(ArrayList<BaseRecyclerViewItem> customers);

    void showAllCurrentCustomerData();

    void predictOrderSuccess();
}
