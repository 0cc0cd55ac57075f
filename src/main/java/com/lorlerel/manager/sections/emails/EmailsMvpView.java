/*
 * Callbacks that EmailsPresenter delivers on the main thread: swapData receives the sorted
 * campaign list and createSuccess receives the newly created campaign.
 */
package com.lorlerel.manager.sections.emails;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Campaign;

import java.util.ArrayList;

public interface EmailsMvpView extends BaseMvpView {

    void swapData(ArrayList<BaseRecyclerViewItem> items);
    void createSuccess(Campaign campaign);
}
