/*
 * Callback from presenter to view for a claim code that was sent successfully.
 */
package com.lorlerel.manager.sections.multirate;

import com.lorlerel.manager.base.BaseMvpView;

public interface DisplayClaimCodeMvpView extends BaseMvpView {
	void codeSent();
}
