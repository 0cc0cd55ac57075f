/*
 * Callbacks the presenter uses to close the edit screen, show or remove a venue row, and report
 * that loading finished.
 */
package com.lorlerel.manager.sections.channels.editchannel;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.models.Venue;
import com.lorlerel.manager.views.WRRemovableRL;

public interface EditChannelMvpView extends BaseMvpView {
    void finish();
    void venueAdded(Venue venue);
    void venueRemoved(WRRemovableRL discardV);

    void loadDone();
}
