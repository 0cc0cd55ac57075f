/*
 * Callbacks that ChangeInfoPresenter uses on its screen: infoChanged after a save, and
 * addFieldErrorBox with the blank value it rejected.
 */
package com.lorlerel.manager.sections.settings.changeinfo;

import com.lorlerel.manager.base.BaseMvpView;

public interface ChangeInfoMvpView
    extends BaseMvpView {
    void infoChanged();
    void addFieldErrorBox(String field);
}
