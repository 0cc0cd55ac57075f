/*
 * Callback through which the presenter hands sorted, appealing recommendations to the screen.
 */
package com.lorlerel.manager.sections.customers.recs.stylefood;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.models.PreferenceStyle;

import java.util.ArrayList;

public interface RecStyleMvpView extends BaseMvpView {
    void getStylesSuccess(ArrayList<PreferenceStyle> recommendations);
}
