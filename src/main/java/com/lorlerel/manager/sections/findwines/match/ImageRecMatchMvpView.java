/*
 * Callbacks the match presenter uses to hand the view recycler items: the full match list via
 * swapData, and separate results for brand, geography and grape searches.
 */
package com.lorlerel.manager.sections.findwines.match;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;

import java.util.ArrayList;

public interface ImageRecMatchMvpView extends BaseMvpView {
    void swapData(ArrayList<BaseRecyclerViewItem> items);

    void searchBrandsComplete(ArrayList<BaseRecyclerViewItem> items);
    void searchGeographiesComplete(ArrayList<BaseRecyclerViewItem> items);
    void searchGrapesComplete(ArrayList<BaseRecyclerViewItem> items);
}
