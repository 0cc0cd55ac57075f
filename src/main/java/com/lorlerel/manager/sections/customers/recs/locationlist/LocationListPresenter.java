/*
 * Loads the collections of the channel stored under "selectedChannelId" on a pool thread, drops
 * duplicates, sorts them and posts them to the main-thread handler, which passes them to the
 * view's swapData. The handler is created in the constructor before the load starts, because the
 * worker posts to it.
 */
package com.lorlerel.manager.sections.customers.recs.locationlist;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.LocCollection;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class LocationListPresenter extends BasePresenter<LocationListMvpView> {

    private static final int GET_COLLECTIONS_SUCCESS = 100;

    public LocationListPresenter(LocationListMvpView view) {
        super(view);

        this.handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == GET_COLLECTIONS_SUCCESS) {
                    view.swapData((List<LocCollection>) msg.obj);
                }
            }
        };

        // Must follow the handler assignment above, since the worker thread posts its result to
        // handler.
        getCollections();
    }

    public void getCollections() {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {

            // Get collections from DBHelper
            DBHelper.getInstance().openDatabase();
            // With no saved channel id the lookup uses 0.
            ArrayList<Collection> collections = DBHelper.getInstance().getChannelCollections(
                    Tools.getSharedPreferences().getLong("selectedChannelId", 0));
            DBHelper.getInstance().closeDatabase();

            // Create an ArrayList containing unique LocCollections for each collection
            ArrayList<LocCollection> allCollections = new ArrayList<>();
            for (Collection collection : collections) {
                LocCollection lc = new LocCollection(collection);
                // Relies on LocCollection.equals, so when two collections give equal
                // LocCollections only the first is kept.
                if (!allCollections.contains(lc)) {
                    allCollections.add(lc);
                }
            }

            allCollections = LocCollection.sortLocCollections(allCollections);

            // Thread.interrupted also clears the interrupt flag; a cancelled task or a shut-down
            // pool delivers nothing.
            if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                handler.obtainMessage(GET_COLLECTIONS_SUCCESS, allCollections).sendToTarget();
            }
        });
    }

}
