/*
 * Callbacks the collection details presenter makes on its fragment: filtered wine results, load
 * errors, collection metadata, single-wine updates and the end of loading.
 */
package com.lorlerel.manager.sections.collections.collection;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.models.WineResults;

public interface CollectionDetailsMvpView extends BaseMvpView {
    void swapData(WineResults wineResults);

    void error();

    void collectionUpdated(Collection collection);

    void updateWine(Wine wine);

    void collectionFinishedLoading();
}
