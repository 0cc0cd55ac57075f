/*
 * Callbacks a view implements to learn that loading, uploading, a column edit or the import has
 * finished.
 */
package com.lorlerel.manager.sections.imports.createimport;

import com.lorlerel.manager.base.BaseMvpView;

public interface CreateImportMvpView extends BaseMvpView {
    void loadDone();
    void uploadDone();
    void editColumnDone();

    void doneWithImport();
}
