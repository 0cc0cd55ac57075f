/*
 * Callback through which the location list presenter hands the loaded, sorted collections to its
 * view.
 */
package com.lorlerel.manager.sections.customers.recs.locationlist;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.models.LocCollection;

import java.util.List;

public interface LocationListMvpView extends BaseMvpView {

    void swapData(List<LocCollection> collections);

}
