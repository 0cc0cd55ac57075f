/*
 * Callbacks that the collection details screen offers its presenter: new wine results, a
 * downloaded file, load, delete and update events for the collection, a single changed wine, and a
 * generic error.
 */
package com.lorlerel.manager.sections.collections.managercollection;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.ManagerWineResults;
import com.lorlerel.manager.models.Wine;

import java.io.File;

public interface ManagerCollectionDetailsMvpView extends BaseMvpView {
    void error();
    void swapData(ManagerWineResults managerWineResults);
    void downloadSuccess(File file);
    void collectionFinishedLoading();
    void collectionDeleted();
    void collectionUpdated(Collection collection);
    void updateWine(Wine wine);
}
