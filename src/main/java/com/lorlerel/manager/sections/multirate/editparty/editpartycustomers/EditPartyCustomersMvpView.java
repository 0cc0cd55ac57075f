/*
 * The view contract the presenter drives: it hands over search results, or signals that the full
 * customer list is ready.
 */
package com.lorlerel.manager.sections.multirate.editparty.editpartycustomers;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;

import java.util.ArrayList;

public interface EditPartyCustomersMvpView extends BaseMvpView
{
    void swapData(ArrayList<BaseRecyclerViewItem> objects);

    void showAllCurrentCustomerData();
}
