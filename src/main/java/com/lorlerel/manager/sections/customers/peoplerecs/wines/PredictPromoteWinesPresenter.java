/*
 * Runs wine searches on the inherited `threadPoolExecutor` and stores each result in SQLite.
 * Results are posted to a main-looper handler that calls the view's `swapData`. Only one search is
 * tracked: a new call cancels the previous `Future`, and interruption checks stop a cancelled
 * search from posting. The selected wine is static, so it is shared with the results step.
 */
package com.lorlerel.manager.sections.customers.peoplerecs.wines;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.tools.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;

import retrofit2.Response;

public class PredictPromoteWinesPresenter extends BasePresenter<PredictPromoteWinesMvpView> {

    private static final int SEARCH_COMPLETE = 100;

    /**
     * This static field is read by `PredictPromoteResultsFragment`, so it outlives any single
     * presenter.
     */
    private static Wine wineSelected;

    private Future future;

    public PredictPromoteWinesPresenter(PredictPromoteWinesMvpView view) {
        super(view);
        setWineSelected(null);
        // The handler is bound to the main looper, so `swapData` runs on the UI thread. The base
        // handler sees every message first, including the error messages with codes 0 and 1 that
        // are sent below.
        this.handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SEARCH_COMPLETE:
                        view.swapData((ArrayList<BaseRecyclerViewItem>) msg.obj);
                        break;
                }
            }
        };
    }

    public static Wine getWineSelected() {
        return wineSelected;
    }

    public static void setWineSelected(Wine wineSelected) {
        PredictPromoteWinesPresenter.wineSelected = wineSelected;
    }

    public void searchWines(final String query) {
        view.showProgressIndicator();
        // `cancel(true)` interrupts the worker thread, and the checks after the blocking call then
        // drop that search's results.
        if (future != null) {
            future.cancel(true);
        }
        future = threadPoolExecutor.submit(() -> {
            try {
                // `execute()` is synchronous, so this worker thread blocks until the response
                // arrives.
                Response<ArrayList<Wine>> response = APISingleton.getService().searchWines(query, 0, 50).execute();
                // `Thread.interrupted()` also clears the interrupt flag, so the later check only
                // catches interrupts that arrive after this point.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                if (response.isSuccessful()) {
                    // The database is opened once for the whole batch and closed after the last
                    // wine is written.
                    DBHelper.getInstance().openDatabase();
                    for (Wine wine : response.body()) {
                        wine.setEnabled(true);
                        wine.setSelectable(true);
                        // Store wine in SQLite
                        DBHelper.getInstance().updateWineTable(wine);
                    }
                    DBHelper.getInstance().closeDatabase();
                    if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                        handler.sendMessage(handler.obtainMessage(SEARCH_COMPLETE, response.body()));
                    }
                } else {
                    // A response that is not successful is turned into an `APIException`, caught
                    // just below, and its message is sent with code 0.
                    throw new APIException(response.errorBody());
                }
            } catch (APIException e) {
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                // An `IOException` caused by cancellation returns silently; any other failure
                // sends code 1 with no payload.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }
}
