/*
 * Callbacks the profiles presenter uses to push search results or to signal that the full customer
 * list changed.
 */
package com.lorlerel.manager.sections.customers.profiles;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;

import java.util.ArrayList;

public interface ProfilesMvpView extends BaseMvpView{
    void swapData(ArrayList<BaseRecyclerViewItem> baseRecyclerViewItem);
    void showAllCurrentCustomerData();
}
