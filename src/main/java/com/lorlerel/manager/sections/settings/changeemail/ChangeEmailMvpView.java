/*
 * Callbacks that ChangeEmailPresenter uses on its screen; finish() is satisfied by the activity's
 * inherited public finish method.
 */
package com.lorlerel.manager.sections.settings.changeemail;

import com.lorlerel.manager.base.BaseMvpView;

public interface ChangeEmailMvpView
    extends BaseMvpView {
    void finish();

    void addFieldErrorBox(String field);
}
