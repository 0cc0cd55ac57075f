/*
 * Callbacks through which a view receives results: a loaded or updated ImportRow, brand, geography
 * and grape search results as recycler items, and a replacement list through swapData().
 */
package com.lorlerel.manager.sections.imports.importrow;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.ImportRow;

import java.util.ArrayList;

public interface ImportRowMvpView extends BaseMvpView {
  void loadImportRowDone(ImportRow importRow);
  void updateImportRowDone(ImportRow importRow);
  void searchBrandsComplete(ArrayList<BaseRecyclerViewItem> brands);
  void searchGeographiesComplete(ArrayList<BaseRecyclerViewItem> geographies);
  void searchGrapesComplete(ArrayList<BaseRecyclerViewItem> grapes);

  void swapData(ArrayList<BaseRecyclerViewItem> cellarItems);
}
