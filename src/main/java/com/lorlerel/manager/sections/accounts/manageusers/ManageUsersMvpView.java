/*
 * The presenter uses this contract to give the fragment a new list of rows to show, in addition to
 * the BaseMvpView calls.
 */
package com.lorlerel.manager.sections.accounts.manageusers;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;

import java.util.ArrayList;

public interface ManageUsersMvpView extends BaseMvpView {
    void swapData(ArrayList<BaseRecyclerViewItem> permissions);
}
