/*
 * View contract the presenter drives; it adds finish so the presenter can close the screen.
 */
package com.lorlerel.manager.sections.settings.changeavatar;

import com.lorlerel.manager.base.BaseMvpView;

public interface ChangeAvatarMvpView extends BaseMvpView {
    void finish();
}
