/*
 * Sends edited tag parameters to the API on a worker thread and replaces the tag's parameters with
 * the list the server returns. It then stores the tag in the local database, posts the refreshed
 * wine on EventBus and signals the main-thread handler, which calls finish on the view. Failures
 * go to the same handler as messages 0 and 1.
 */
package com.lorlerel.manager.sections.wine.managerwinedetail.editdetails;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonArray;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsPresenter;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class EditDetailsPresenter extends BasePresenter<EditDetailsMvpView> {

    /**
     * Kept apart from codes 0 and 1, which editDetails sends on failure.
     */
    private static final int EDIT_DETAILS_SUCCESS = 100;
    private Wine wine;

    public EditDetailsPresenter(Wine wine, EditDetailsMvpView addEditDetailsMvpView) {
        super(addEditDetailsMvpView);
        this.wine = wine;
        // Uses the main looper so that finish runs on the UI thread; it calls the captured view
        // directly, not the view field.
        handler = new BaseHandler(Looper.getMainLooper(), addEditDetailsMvpView) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // super.handleMessage sees every message first; only the success code is handled
                // here.
                switch (msg.what) {
                    case EDIT_DETAILS_SUCCESS:
                        addEditDetailsMvpView.finish();
                        break;
                }
            }
        };
    }

    public void editDetails(final JsonArray jsonArray) {
        view.showProgressIndicator();
        // Both ids are read on the calling thread before the task is queued.
        final long collectionId = ManagerCollectionDetailsPresenter.collection.getId();
        final long tagId = wine.getCollectionTag().getId();
        threadPoolExecutor.execute(() -> {
            try {
                Call<ArrayList<Tag.Parameter>> call = APISingleton.getService().addParameters(collectionId, tagId, jsonArray);
                Response<ArrayList<Tag.Parameter>> response = call.execute();
                // Drops the result if the task was interrupted or the pool has shut down;
                // Thread.interrupted also clears the interrupt flag.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                // A non-2xx reply becomes an APIException, handled below as message 0.
                if (!response.isSuccessful())
                    throw new APIException(response.errorBody());
                // The response replaces the tag's parameters entirely rather than being merged
                // into them.
                wine.getCollectionTag().getParameters().clear();
                wine.getCollectionTag().getParameters().addAll(response.body());

                // The database is opened, the tag row is updated and the database is closed, in
                // that order, all on this worker thread.
                DBHelper.getInstance().openDatabase();
                DBHelper.getInstance().updateTagTable(wine.getCollectionTag());
                DBHelper.getInstance().closeDatabase();


                updateWine();
            } catch (APIException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                // Message 0 carries the error text as its obj.
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                // Message 1 signals a network or I/O failure and carries no payload.
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    public void updateWine() {
        Tools.postUpdateToCollection(ManagerCollectionDetailsPresenter.collection.getId());
        // Looks the wine up again by its ordering id, so the object posted on EventBus is the
        // current one held in the shared results.
        wine = ManagerCollectionDetailsPresenter.wineResults.getWine(wine.getOrdering().getId());
        EventBus.getDefault().post(wine);
        // Checked again after the posts, so a cancelled task never tells the view to finish.
        if (Thread.interrupted() || threadPoolExecutor.isShutdown())
            return;
        handler.obtainMessage(EDIT_DETAILS_SUCCESS).sendToTarget();
    }

}
