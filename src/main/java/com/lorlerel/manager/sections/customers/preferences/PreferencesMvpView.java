/*
 * Callbacks through which the preferences presenter hands the loaded wine types, or a load
 * failure, to its view.
 */
package com.lorlerel.manager.sections.customers.preferences;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.models.WineType;

import java.util.ArrayList;

public interface PreferencesMvpView extends BaseMvpView {

    void getWineTypesSuccess(final ArrayList<WineType> wineTypes);

    void getWineTypesFail();
}
