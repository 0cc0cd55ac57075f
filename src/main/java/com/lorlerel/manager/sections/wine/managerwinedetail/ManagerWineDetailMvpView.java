/*
 * Callbacks the presenter makes on its view: finish after deletion, wineUpdated with the refreshed
 * wine.
 */
package com.lorlerel.manager.sections.wine.managerwinedetail;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.models.Wine;

public interface ManagerWineDetailMvpView extends BaseMvpView {
    void finish();

    void wineUpdated(Wine wine);
}
