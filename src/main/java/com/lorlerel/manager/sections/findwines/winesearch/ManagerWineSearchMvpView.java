/*
 * Declares the callbacks the presenter uses to show search results, confirm a submit, refresh the
 * list and close the screen.
 */
package com.lorlerel.manager.sections.findwines.winesearch;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;

import java.util.ArrayList;

public interface ManagerWineSearchMvpView extends BaseMvpView {
  void swapData(ArrayList<BaseRecyclerViewItem> data);
  void submitSuccess();
  void notifyDatasetChanged();
  void finish();
}
