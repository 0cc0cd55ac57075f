/*
 * Presenter callbacks for when the party list has loaded or when one party has changed and is
 * passed back.
 */
package com.lorlerel.manager.sections.multirate;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.models.Party;

public interface PartiesMvpView extends BaseMvpView {
    void getPartiesSuccess();
    void partyUpdated(Party party);
}
