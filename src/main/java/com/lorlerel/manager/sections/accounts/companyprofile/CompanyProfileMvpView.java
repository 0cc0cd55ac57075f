/*
 * Callbacks the company profile presenter uses to report a saved update or a blank field.
 */
package com.lorlerel.manager.sections.accounts.companyprofile;

import com.lorlerel.manager.base.BaseMvpView;

public interface CompanyProfileMvpView extends BaseMvpView {
    void infoChanged();
    void addFieldErrorBox(String val);
}
