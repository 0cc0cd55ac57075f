/*
 * Callbacks from the recommendations presenter: whether types are available, and a finished
 * recommendation.
 */
package com.lorlerel.manager.sections.customers.recs;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.models.Recommendation;

public interface GetRecsMvpView extends BaseMvpView {

    void getTypesComplete(boolean hasTypes);

    void getRecSuccess(Recommendation recommendation);
}
