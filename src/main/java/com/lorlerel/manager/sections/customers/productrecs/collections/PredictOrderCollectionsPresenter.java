/*
 * Loads the selected channel's collections on a pool thread and posts them to the view through a
 * handler on the main looper. It also keeps the chosen collection in a static field that other
 * screens read. The constructor clears that choice, installs the handler and starts the load, in
 * that order.
 */
package com.lorlerel.manager.sections.customers.productrecs.collections;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.util.ArrayList;

public class PredictOrderCollectionsPresenter extends BasePresenter<PredictOrderCollectionsMvpView> {

    private static final int GET_COLLECTIONS_SUCCESS = 100;
    /**
     * Static, so it outlives each presenter and is shared with PredictOrderFragment.twoClicked.
     */
    private static Collection collectionSelected;

    public PredictOrderCollectionsPresenter(PredictOrderCollectionsMvpView view) {
        super(view);

        // Clears any earlier choice each time the collections screen is rebuilt.
        setCollectionSelected(null);

        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case GET_COLLECTIONS_SUCCESS: {
                        // Ends the repeating work that getCollections started before the list is
                        // swapped in.
                        view.stopRepeatingWork();
                        view.swapData((ArrayList<BaseRecyclerViewItem>) msg.obj);
                        break;
                    }
                }
            }
        };

        getCollections();
    }

    public static Collection getCollectionSelected() {
        return collectionSelected;
    }

    public static void setCollectionSelected(Collection collection) {
        if (collection != null) {
            // Sets the badge method on the collection object itself, so the same object shown in
            // the list is changed too.
            collection.setBadge_method("none");
        }

        collectionSelected = collection;
    }

    public void getCollections() {
        view.startRepeatingWork();
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            DBHelper.getInstance().openDatabase();

            // selectedChannelId defaults to 0 when it has not been stored.
            ArrayList<Collection> collections = DBHelper.getInstance().getChannelCollections(Tools.getSharedPreferences().getLong("selectedChannelId", 0L));

            DBHelper.getInstance().closeDatabase();

            // The result is posted only if this task was not interrupted and the executor is still
            // running. Thread.interrupted also clears the interrupt flag.
            if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                handler.obtainMessage(GET_COLLECTIONS_SUCCESS, collections).sendToTarget();
            }
        });
    }
}
