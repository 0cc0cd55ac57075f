/*
 * Callbacks the collections presenter uses to push a loaded channel's title and collections into
 * the screen.
 */
package com.lorlerel.manager.sections.collections.collections;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.models.Collection;

import java.util.ArrayList;

public interface CollectionsMvpView extends BaseMvpView {
    void swapData(ArrayList<Collection> collections);
    void updateChannel();
    void notifyDatasetChanged();
}
