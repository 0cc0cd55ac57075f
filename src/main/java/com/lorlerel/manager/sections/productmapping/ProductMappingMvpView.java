/*
 * Callbacks through which the presenter's main-looper handler delivers search results, a refreshed
 * lookup, and the end of a wine change.
 */
package com.lorlerel.manager.sections.productmapping;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.ProductMapping;

import java.util.ArrayList;

public interface ProductMappingMvpView extends BaseMvpView {
    void changeSuccess();
    void refreshSuccess(ProductMapping productMapping);
    void swapData(ArrayList<BaseRecyclerViewItem> results);
}
