/*
 * Callbacks that CustomerTagsPresenter's main-thread handler makes on the tag list screen, beyond
 * BaseMvpView's.
 */
package com.lorlerel.manager.sections.customers.tags;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;

import java.util.ArrayList;

public interface CustomerTagsMvpView extends BaseMvpView {
    void notifyDatasetChanged();
    void swapData(ArrayList<BaseRecyclerViewItem> items);
    void scrollToTop();
}
