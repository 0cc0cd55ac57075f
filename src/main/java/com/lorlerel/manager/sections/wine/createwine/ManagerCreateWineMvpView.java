/*
 * Callbacks the create-wine view implements: autocomplete results for brand, geography and grape
 * searches, a signal that creation succeeded, and a request to hide the keyboard.
 */
package com.lorlerel.manager.sections.wine.createwine;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;

import java.util.ArrayList;

public interface ManagerCreateWineMvpView extends BaseMvpView {
   void searchBrandsComplete(ArrayList<BaseRecyclerViewItem> brands);
   void searchGeographiesComplete(ArrayList<BaseRecyclerViewItem> geographies);
   void searchGrapesComplete(ArrayList<BaseRecyclerViewItem> grapes);
   void createSuccess();
   void hideKeyboard();
}
