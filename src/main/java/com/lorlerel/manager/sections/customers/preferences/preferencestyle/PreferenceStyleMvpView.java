/*
 * Callbacks the presenter delivers on the main thread: the loaded style list with headers, and the
 * first recommendation for a suggestion request.
 */
package com.lorlerel.manager.sections.customers.preferences.preferencestyle;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.models.PreferenceStyle;
import com.lorlerel.manager.models.Recommendation;

import java.util.ArrayList;

public interface PreferenceStyleMvpView extends BaseMvpView {

    void getStylesSuccess(ArrayList<PreferenceStyle> preferenceStyles);
    void getSuggestionsSuccess(Recommendation recommendation);
}
