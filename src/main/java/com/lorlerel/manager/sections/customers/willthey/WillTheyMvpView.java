/*
 * Screen callbacks that the presenter's main-looper handler invokes with search results and with
 * the will-they answer.
 */
package com.lorlerel.manager.sections.customers.willthey;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.WillTheyResponse;

import java.util.ArrayList;

public interface WillTheyMvpView extends BaseMvpView {

    void swapData(ArrayList<BaseRecyclerViewItem> wines);

    void willTheySuccess(WillTheyResponse willTheyResponse);

    void finish();
}
