/*
 * Callbacks the password presenter uses to close the screen or flag an input.
 */
package com.lorlerel.manager.sections.settings.changepassword;

import com.lorlerel.manager.base.BaseMvpView;

public interface ChangePasswordMvpView extends BaseMvpView {

	void finish();
	void addFieldErrorBox(String field);

}
