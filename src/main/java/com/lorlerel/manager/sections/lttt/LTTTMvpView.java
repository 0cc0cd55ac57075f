/*
 * Callbacks the presenter uses to hand the screen a chosen wine and a recommendations result.
 */
package com.lorlerel.manager.sections.lttt;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.models.LTTT;
import com.lorlerel.manager.models.Wine;

public interface LTTTMvpView extends BaseMvpView {
    void wineSelected(Wine wine);
    void ltttSuccess(LTTT lttt);
}
