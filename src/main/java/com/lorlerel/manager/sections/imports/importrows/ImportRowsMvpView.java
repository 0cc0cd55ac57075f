/*
 * Activity contract that ImportRowsPresenter drives: report a loaded import, refresh the UI from
 * it, and redraw the tabs.
 */
package com.lorlerel.manager.sections.imports.importrows;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.models.Import;

public interface ImportRowsMvpView extends BaseMvpView {
    void loadImportDone(Import importObj);

    void updateUI(Import importObj);

    void notifyDataSetChanged();
}
