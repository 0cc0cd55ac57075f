/*
 * Contract through which the wine search presenter hands a list of found wines to its view.
 */
package com.lorlerel.manager.sections.customers.peoplerecs.wines;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;

import java.util.ArrayList;

public interface PredictPromoteWinesMvpView extends BaseMvpView {
    void swapData(ArrayList<BaseRecyclerViewItem> data);
}
