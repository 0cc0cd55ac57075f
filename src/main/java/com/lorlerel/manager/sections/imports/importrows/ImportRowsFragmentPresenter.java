/*
 * Edits one import row through the API on a background thread, writes the returned row to the
 * local database and then broadcasts it on the EventBus. A handler on the main looper turns
 * UPDATE_ROWS messages into view.updateRows calls. Failures are posted to the same handler as
 * message 0 with the error text, or message 1 for I/O errors. An UpdateWineResults event hides
 * progress and reloads the rows.
 */
package com.lorlerel.manager.sections.imports.importrows;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.ImportRow;
import com.lorlerel.manager.models.UpdateWineResults;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class ImportRowsFragmentPresenter extends BasePresenter<ImportRowsFragmentMvpView> {
    private static final int UPDATE_ROWS = 100;

    public ImportRowsFragmentPresenter(ImportRowsFragmentMvpView view) {
        super(view);

        // Runs on the main looper so view calls happen on the UI thread. Codes other than
        // UPDATE_ROWS are left to BaseHandler.
        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == UPDATE_ROWS) {
                    view.updateRows();
                }
            }
        };
    }

    public void updateImportRowInBackground(ImportRow importRow, JsonObject jsonObject) {
        // Progress is shown here on the caller's thread, before the work is queued.
        // updateWineResults hides it.
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            try {
                updateImportRow(importRow, jsonObject);
            } catch (APIException e) {
                // Errors are not reported once the thread is interrupted or the executor is shut
                // down. Thread.interrupted also clears the interrupt flag.
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(1));
                    e.printStackTrace();
                }
            }
        });
    }

    public void updateImportRow(ImportRow importRow, JsonObject jsonObject) throws APIException, IOException {
        // execute is a blocking call, so this must run off the main thread. It also relies on
        // ImportRowsPresenter.importObject already being set.
        Response<ImportRow> response = APISingleton.getService().editImportRow(ImportRowsPresenter.importObject.getId(), importRow.getId(), jsonObject).execute();

        if (response.isSuccessful()) {
            // The database is updated before the event is posted, so subscribers that read it see
            // the new row.
            Tools.saveImportEtag(response, ImportRowsPresenter.importObject.getId());
            DBHelper.getInstance().openDatabase();
            DBHelper.getInstance().updateImportRowTable(ImportRowsPresenter.importObject, response.body());
            DBHelper.getInstance().closeDatabase();
            EventBus.getDefault().post(importRow);
        } else {
            // A non-success status becomes an APIException built from the error body.
            throw new APIException(response.errorBody());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateWineResults(UpdateWineResults updateWineResults) {
        // Delivered on the main thread, so the view can be touched directly.
        view.hideProgressIndicator();
        view.updateRows();
    }
}
