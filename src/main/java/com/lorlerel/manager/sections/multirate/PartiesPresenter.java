/*
 * Runs party loading, activation and editing on the presenter's thread pool and reports the
 * results to the view on the main thread. Each background task calls the PartyTools singleton or
 * the API, then posts a message to a main-looper handler. Code 100 tells the view the lists are
 * ready and stops the repeating work started before the load. Code 101 passes an updated party.
 * Codes 0 and 1 carry an API error message or a bare I/O failure to the base handler. Construction
 * shows progress and starts a load that may use cached data.
 */
package com.lorlerel.manager.sections.multirate;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Party;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class PartiesPresenter extends BasePresenter<PartiesMvpView> {

  private static final int GET_PARTIES_SUCCESS = 100;
  private static final int PARTY_UPDATED = 101;

  public PartiesPresenter(PartiesMvpView view) {
    super(view);
    // The handler is bound to the main looper so every view call runs on the UI thread. Every
    // message goes through super.handleMessage first, so codes 0 and 1 sent below get the base
    // class handling.
    handler =
        new BaseHandler(Looper.getMainLooper(), view) {
          @Override
          public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GET_PARTIES_SUCCESS) {
              view.getPartiesSuccess();
              view.stopRepeatingWork();
            } else if (msg.what == PARTY_UPDATED) {
              view.partyUpdated((Party) msg.obj);
            }
          }
        };
    view.showProgressIndicator();
    // Passing false lets PartyTools skip the network when this channel was already fetched,
    // reading straight from the local database.
    getParties(false);
  }

  public void getParties(boolean forceRefresh) {
    // Only the GET_PARTIES_SUCCESS branch of the handler stops this.
    view.startRepeatingWork();
    threadPoolExecutor.execute(
        () -> {
          try {
            PartyTools.getInstance().getParties(forceRefresh);

            // When the task was interrupted or the pool shut down, the result is dropped instead
            // of being posted to the view.
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
              return;
            }

            handler.obtainMessage(GET_PARTIES_SUCCESS).sendToTarget();
          } catch (APIException e) {
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
              return;
            }

            // Code 0 carries the API error text in obj. Code 1 below has no payload and covers I/O
            // and interruption failures.
            handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
            e.printStackTrace();
          } catch (IOException | InterruptedException e) {
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
              return;
            }

            handler.sendMessage(handler.obtainMessage(1));
            e.printStackTrace();
          }
        });
  }

  /**
   * Success posts nothing here; PartyTools posts the refreshed party on the EventBus, which
   * reaches partyUpdated below.
   */
  public void setActiveParty(Party party) {
    threadPoolExecutor.execute(
        () -> {
          try {
            PartyTools.getInstance().setActiveParty(party);
          } catch (APIException e) {
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
              return;
            }

            handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
            e.printStackTrace();
          } catch (IOException | InterruptedException e) {
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
              return;
            }

            handler.sendMessage(handler.obtainMessage(1));
            e.printStackTrace();
          }
        });
  }

  /**
   * Sends the edit to the API for the selected channel, using 0 when no channel is stored. It
   * writes the returned party into the local table, then rebuilds the three cached lists from the
   * database, so the view's success callback sees the edited party.
   */
  public void editParty(long partyId, JsonObject partyData) {
    view.showProgressIndicator();
    threadPoolExecutor.execute(
        () -> {
          try {
            // update on API
            Call<Party> call =
                APISingleton.getService()
                    .editParty(
                        Tools.getSharedPreferences().getLong("selectedChannelId", 0),
                        partyId,
                        partyData);
            Response<Party> response = call.execute();
            if (!response.isSuccessful()) {
              // A non-successful response becomes an APIException built from the error body and is
              // handled by the first catch.
              throw new APIException(response.errorBody());
            }

            // save locally
            DBHelper.getInstance().openDatabase();
            DBHelper.getInstance().updatePartiesTable(response.body());
            DBHelper.getInstance().closeDatabase();
            PartyTools.getInstance().getPartiesFromDB();

            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
              return;
            }

            handler.obtainMessage(GET_PARTIES_SUCCESS).sendToTarget();
          } catch (APIException e) {
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
              return;
            }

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

  @Override
  public void pulledToRefresh() {
    super.pulledToRefresh();
    // Passing true forces a network fetch even when this channel was loaded before.
    getParties(true);
  }

  /**
   * Routing the EventBus event through the handler puts party updates in the same main-thread
   * message queue as the other results.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void partyUpdated(Party updatedParty) {
    handler.obtainMessage(PARTY_UPDATED, updatedParty).sendToTarget();
  }
}
