/*
 * Callback through which the presenter returns the subscription check result.
 */
package com.lorlerel.manager.sections.accounts.NoSubscription;

import com.lorlerel.manager.base.BaseMvpView;

public interface NoSubscriptionMvpView extends BaseMvpView {

    void checkForSubscriptionDone(boolean isActive);

}
