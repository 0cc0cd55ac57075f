/*
 * View contract the presenter uses to close the screen after saving.
 */
package com.lorlerel.manager.sections.wine.managerwinedetail.editdetails;

import com.lorlerel.manager.base.BaseMvpView;

public interface EditDetailsMvpView extends BaseMvpView {
    void finish();
}
