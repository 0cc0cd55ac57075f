/*
 * Runs wine searches and local wine submissions on a thread pool and reports back to the view
 * through a main-thread handler. searchWines fetches matching wines from the API, saves each one
 * to the local database, and posts the list as SEARCH_COMPLETE. It cancels any earlier search
 * first. uploadLater stores a wine and its ordering locally, then starts the dirty upload and the
 * collection update. Only the handler touches the view from background work.
 */
package com.lorlerel.manager.sections.findwines.winesearch;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Response;

public class ManagerWineSearchPresenter extends BasePresenter<ManagerWineSearchMvpView> {
  private static final int SEARCH_COMPLETE = 100;
  private static final int SUBMIT_SUCCESS = 101;
  /**
   * Holds only the latest search task, so a new search can cancel the one before it.
   */
  private Future future;

  public ManagerWineSearchPresenter(ManagerWineSearchMvpView view) {
    super(view);

    // Bound to the main looper, so the swapData and submitSuccess calls below run on the UI
    // thread.
    handler = new BaseHandler(Looper.getMainLooper(), view) {
      @SuppressWarnings("unchecked")
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what == SEARCH_COMPLETE)
          view.swapData((ArrayList<BaseRecyclerViewItem>) msg.obj);
        else if (msg.what == SUBMIT_SUCCESS)
          view.submitSuccess();
      }
    };
  }

  public void searchWines(String searchTerm) {
    view.showProgressIndicator();

    // cancel(true) interrupts a running search, and the interrupted checks below then stop it from
    // posting stale results.
    if (future != null)
      future.cancel(true);
    future = threadPoolExecutor.submit(() -> {
      try {
        Call<ArrayList<Wine>> getWines = APISingleton.getService().searchWines(searchTerm, 0, 50);
        Response<ArrayList<Wine>> getWinesResponse = getWines.execute();

        // Thread.interrupted also clears the flag, so each check sees only interrupts that arrive
        // after the one before.
        if (Thread.interrupted() || threadPoolExecutor.isShutdown())
          return;
        else if (!getWinesResponse.isSuccessful()) {
          throw new APIException(getWinesResponse.errorBody());
        }
        DBHelper.getInstance().openDatabase();
        // Each returned wine is marked enabled and selectable and written to the database before
        // the list reaches the view.
        for (Wine wine : getWinesResponse.body()) {
          wine.setEnabled(true);
          wine.setSelectable(true);
          DBHelper.getInstance().updateWineTable(wine);
        }
        DBHelper.getInstance().closeDatabase();

        // Checked again after the database work, so a search cancelled meanwhile never replaces
        // newer results.
        if (Thread.interrupted() || threadPoolExecutor.isShutdown())
          return;
        else
          handler.sendMessage(handler.obtainMessage(SEARCH_COMPLETE, getWinesResponse.body()));
      } catch (APIException e) {
        // A failed response sends its error message under code 0, which only the base handler can
        // act on.
        handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
        e.printStackTrace();
      } catch (IOException e) {
        // An IOException caused by cancelling is dropped silently; other I/O failures post code 1.
        if (Thread.interrupted() || threadPoolExecutor.isShutdown())
          return;
        handler.sendMessage(handler.obtainMessage(1));
        e.printStackTrace();
      }
    });
  }

  // Stores the wine and its ordering locally, then triggers the dirty wine upload
  // and the collection update
  public void uploadLater(long collectionId,
                          Wine wine,
                          Collection.Version.Group.Ordering ordering) {
    view.showProgressIndicator();

    threadPoolExecutor.execute(() -> {
      DBHelper.getInstance().openDatabase();
      DBHelper.getInstance().updateWineTable(wine);
      DBHelper.getInstance().updateOrderingTable(ordering.getGroupId(), ordering);
      DBHelper.getInstance().closeDatabase();

      // The preference reset and the upload call run only after the wine and ordering have been
      // stored and the database closed.
      Tools.getSharedPreferences()
          .edit()
          .putLong("lastUploadedManagerDirty", 0L)
          .apply();
      Tools.checkAndRunManagerDirtyWineUpload();

      Tools.postUpdateToCollection(collectionId);

      // This task is not kept in future, so a new search never cancels it; the check only skips
      // the success message.
      if (Thread.interrupted() || threadPoolExecutor.isShutdown())
        return;
      handler.obtainMessage(SUBMIT_SUCCESS).sendToTarget();
    });
  }
}
