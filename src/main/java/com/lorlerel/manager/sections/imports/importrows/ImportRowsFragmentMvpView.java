/*
 * Fragment contract through which the presenter asks the list to reload its rows.
 */
package com.lorlerel.manager.sections.imports.importrows;

import com.lorlerel.manager.base.BaseMvpView;

public interface ImportRowsFragmentMvpView extends BaseMvpView {
    void updateRows();
}
