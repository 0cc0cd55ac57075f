/*
 * Callbacks the presenter calls on the main thread: load finished, screen done.
 */
package com.lorlerel.manager.sections.multirate.editparty;

import com.lorlerel.manager.base.BaseMvpView;

public interface EditPartyMvpView extends BaseMvpView {
    void loadDone();

    void finish();
}
