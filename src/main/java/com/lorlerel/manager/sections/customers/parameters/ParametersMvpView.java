/*
 * Callbacks ParametersFragment offers its presenter: replace the list rows, scroll to the top, and
 * redraw the current rows.
 */
package com.lorlerel.manager.sections.customers.parameters;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;

import java.util.ArrayList;

public interface ParametersMvpView extends BaseMvpView {

    void swapData(ArrayList<BaseRecyclerViewItem> recyclerViewItemArrayList);

    void scrollToTop();

    void notifyDatasetChanged();

}
