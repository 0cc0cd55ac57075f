/*
 * Callbacks through which the presenter reports a saved collection, an added venue and a finished
 * load.
 */
package com.lorlerel.manager.sections.collections.editcollection;

import com.lorlerel.manager.base.BaseMvpView;

public interface EditCollectionMvpView extends BaseMvpView {
    void editCollectionDone(long collection_id);
    void addVenueSuccess(String name);
    void loadDone();
}
