/*
 * View callbacks on top of BaseMvpView: show a party, close the screen, and take an updated wine.
 */
package com.lorlerel.manager.sections.wine.winedetail;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.models.Party;
import com.lorlerel.manager.models.Wine;

public interface WineDetailMvpView extends BaseMvpView {

    void setupParty(Party party);
    void finish();
    void wineUpdated(Wine wine);
}
