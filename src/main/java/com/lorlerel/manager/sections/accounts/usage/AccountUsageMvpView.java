/*
 * Callback through which the usage presenter hands fetched metrics to its view.
 */
package com.lorlerel.manager.sections.accounts.usage;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.models.Metrics;

public interface AccountUsageMvpView extends BaseMvpView
{
	void metricsDelivered(Metrics metrics);
}
