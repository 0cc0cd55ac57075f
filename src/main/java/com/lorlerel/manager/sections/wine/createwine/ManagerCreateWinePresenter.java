/*
 * Runs the create-wine screen's background work on the base presenter's thread pool and reports
 * back to the view through a handler on the main looper. Each of the three autocomplete searches
 * fetches brand, geography or grape rows from the API, flags the rows enabled and selectable, and
 * posts them under its own message code. All three share one future, so starting any search
 * cancels whichever search is still pending. uploadLater instead writes the wine and its ordering
 * to the local database, starts the dirty-wine upload and collection update, then posts a success
 * message. Every task posts nothing once it is interrupted or the pool has shut down.
 */
package com.lorlerel.manager.sections.wine.createwine;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.AutoRow;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;

import retrofit2.Response;

public class ManagerCreateWinePresenter extends BasePresenter<ManagerCreateWineMvpView> {
   /**
    * These success codes are kept apart from the codes 0 and 1 posted on failure below, which no
    * branch of this handler matches.
    */
   private final static int SEARCH_BRANDS_COMPLETE = 101;
   private final static int SEARCH_GEOGRAPHIES_COMPLETE = 102;
   private final static int SEARCH_GRAPES_COMPLETE = 103;
   private final static int CREATE_SUCCESS = 104;
   /**
    * Holds the most recent search task. It is shared by all three search methods, and uploadLater
    * never touches it.
    */
   private Future future;

   public ManagerCreateWinePresenter(final ManagerCreateWineMvpView view) {
      super(view);
      // The handler runs on the main looper, so view callbacks happen on the UI thread whichever
      // pool thread posts the message.
      handler = new BaseHandler(Looper.getMainLooper(), view) {
         @Override
         public void handleMessage(Message msg) {
            // Base handling runs first for every message, including the failure codes 0 and 1,
            // which fall through all the branches below.
            super.handleMessage(msg);
            if (msg.what == SEARCH_BRANDS_COMPLETE) {
               view.searchBrandsComplete((ArrayList<BaseRecyclerViewItem>)msg.obj);
            } else if (msg.what == SEARCH_GEOGRAPHIES_COMPLETE) {
               view.searchGeographiesComplete((ArrayList<BaseRecyclerViewItem>)msg.obj);
            } else if (msg.what == SEARCH_GRAPES_COMPLETE) {
               view.searchGrapesComplete((ArrayList<BaseRecyclerViewItem>)msg.obj);
            } else if (msg.what == CREATE_SUCCESS) {
               view.createSuccess();
            }
         }
      };
   }

   /**
    * This task is not stored in future, so a later search cannot cancel the upload.
    */
   public void uploadLater(final long collectionId, final Wine wine, final Collection.Version.Group.Ordering ordering) {
      view.showProgressIndicator();
      threadPoolExecutor.execute(() -> {
         // Both table updates happen while the database is open, and the upload check and
         // collection update run only after it is closed again.
         DBHelper.getInstance().openDatabase();
         DBHelper.getInstance().updateWineTable(wine);
         DBHelper.getInstance().updateOrderingTable(ordering.getGroupId(), ordering);
         DBHelper.getInstance().closeDatabase();
         Tools.getSharedPreferences().edit().putLong("lastUploadedManagerDirty", 0).apply();
         Tools.checkAndRunManagerDirtyWineUpload();
         Tools.postUpdateToCollection(collectionId);

         // Thread.interrupted clears the flag as it reads it. Either condition suppresses only the
         // success message, because the database writes above have already happened.
         if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
            return;
         }
         handler.obtainMessage(CREATE_SUCCESS).sendToTarget();
      });
   }

   public void searchBrands(final String text) {
      view.showProgressIndicator();
      // cancel(true) interrupts a running task, and a task that has not started yet will never
      // run.
      if (future != null) {
         future.cancel(true);
      }
      // The field is assigned after the cancel, so it always refers to the newest search.
      future = threadPoolExecutor.submit(() -> {
         try {
            Response<ArrayList<AutoRow>> autoRows = APISingleton.getService().searchBrands(text).execute();

            // This check comes straight after the blocking call, so a search superseded while
            // waiting on the network posts nothing. The second check covers interruption during
            // the row loop.
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
               return;
            }
            if (!autoRows.isSuccessful()) {
               // A response with a non-success status goes to the APIException branch, which posts
               // message 0 carrying the error text.
               throw new APIException(autoRows.errorBody());
            }
            for (AutoRow autoRow : autoRows.body()) {
               autoRow.setEnabled(true);
               autoRow.setSelectable(true);
            }
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
               return;
            }
            // The posted list is the same one flagged in the loop above, so the view receives rows
            // that are already enabled and selectable.
            handler.sendMessage(handler.obtainMessage(SEARCH_BRANDS_COMPLETE, autoRows.body()));
         } catch (APIException e) {
            handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
            e.printStackTrace();
         } catch (IOException e) {
            // The interrupted flag is checked first so a superseded or cancelled search does not
            // post the network-failure message 1.
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
               return;
            }
            handler.sendMessage(handler.obtainMessage(1));
            e.printStackTrace();
         }
      });
   }

   public void searchGeographies(final String text) {
      view.showProgressIndicator();
      if (future != null) {
         future.cancel(true);
      }
      future = threadPoolExecutor.submit(() -> {
         try {
            Response<ArrayList<AutoRow>> geographies = APISingleton.getService().searchGeographies(text).execute();
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
               return;
            }
            if (!geographies.isSuccessful()) {
               throw new APIException(geographies.errorBody());
            }
            for (AutoRow autoRow : geographies.body()) {
               autoRow.setEnabled(true);
               autoRow.setSelectable(true);
               // Only geography rows get setGeography(true). Apart from that, the three search
               // methods differ just in the API call and the message code.
               autoRow.setGeography(true);
            }
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
               return;
            }
            handler.sendMessage(handler.obtainMessage(SEARCH_GEOGRAPHIES_COMPLETE, geographies.body()));
         } catch (APIException e) {
            handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
            e.printStackTrace();
         } catch (IOException e) {
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
               return;
            }
            handler.sendMessage(handler.obtainMessage(1));
            e.printStackTrace();
         }
      });
   }

   public void searchGrapes(final String text) {
      view.showProgressIndicator();
      if (future != null) {
         future.cancel(true);
      }
      future = threadPoolExecutor.submit(() -> {
         try {
            Response<ArrayList<AutoRow>> grapes = APISingleton.getService().searchGrapes(text).execute();
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
               return;
            }
            if (!grapes.isSuccessful()) {
               throw new APIException(grapes.errorBody());
            }
            for (AutoRow autoRow : grapes.body()) {
               autoRow.setEnabled(true);
               autoRow.setSelectable(true);
            }
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
               return;
            }
            handler.sendMessage(handler.obtainMessage(SEARCH_GRAPES_COMPLETE, grapes.body()));
         } catch (APIException e) {
            handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
            e.printStackTrace();
         } catch (IOException e) {
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
               return;
            }
            handler.sendMessage(handler.obtainMessage(1));
            e.printStackTrace();
         }
      });
   }
}
