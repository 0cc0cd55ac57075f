/*
 * The screen contract FirstPresenter calls back into after login, validation and password reset.
 */
package com.lorlerel.manager.sections.intro;

import com.lorlerel.manager.base.BaseMvpView;

public interface FirstMvpView extends BaseMvpView {

    void loginComplete();

    void addFieldErrorBox(String field);

    void resetSuccess();

}
