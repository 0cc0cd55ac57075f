/*
 * View contract for the collections screen, which adds only swapData for receiving the loaded list
 * items.
 */
package com.lorlerel.manager.sections.customers.productrecs.collections;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;

import java.util.ArrayList;

public interface PredictOrderCollectionsMvpView extends BaseMvpView {
    void swapData(ArrayList<BaseRecyclerViewItem> baseRecyclerViewItems);
}
