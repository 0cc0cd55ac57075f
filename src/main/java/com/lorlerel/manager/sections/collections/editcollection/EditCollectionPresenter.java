/*
 * Loads a channel and a collection from the local database, saves collection edits to the server
 * and mirrors the results locally. Each public operation shows the progress indicator, runs its
 * work on threadPoolExecutor, and reports back by sending message codes to a handler on the main
 * looper, which calls the view. Saving uploads an optional image first, creates or updates the
 * collection, links a newly created collection to the channel, stores it through DBHelper and
 * broadcasts it on EventBus. The channel and collection fields are shared by the background tasks
 * and the getters, and stay null until the load task has filled them. Errors are sent as codes 0
 * (with text) and 1, which the handler passes to the base handler.
 */
package com.lorlerel.manager.sections.collections.editcollection;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lorlerel.manager.R;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.APICollection;
import com.lorlerel.manager.models.APIVenue;
import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.EditChannelDone;
import com.lorlerel.manager.models.EditCollectionDone;
import com.lorlerel.manager.models.Venue;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.ImageException;
import com.lorlerel.manager.tools.ImageTools;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class EditCollectionPresenter extends BasePresenter<EditCollectionMvpView> {


    /**
     * These codes are kept clear of 0 and 1, which the background tasks use for errors.
     */
    private static final int EDIT_COLLECTION_SUCCESS = 100;
    private static final int ADD_VENUE_SUCCESS = 101;
    private static final int LOAD_DONE = 102;

    private long channel_id;
    private long collection_id;
    private Channel channel;
    private Collection collection;
    /**
     * Set to true after a collection has been created but not yet linked to the channel. Example:
     * the first save creates the collection, but addToChannel fails, so the flag stays true. A
     * retry then finds the collection non-null and edits it, yet still links it, because
     * addCollection starts from this flag.
     */
    private boolean linkPending;

    /*--------------------------------
             CONSTRUCTOR
    --------------------------------*/

    public EditCollectionPresenter(EditCollectionMvpView view, long channel_id, long collection_id) {
        super(view);

        this.channel_id = channel_id;
        this.collection_id = collection_id;

        // The main looper makes every view call below run on the UI thread, even though the
        // messages are sent from pool threads.
        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == EDIT_COLLECTION_SUCCESS) {
                    // Reads the collection field, which finishEditingCollection has just reloaded
                    // from the database.
                    view.editCollectionDone(collection.getId());
                } else if (msg.what == ADD_VENUE_SUCCESS) {
                    view.showSnackBar(WineRing.getAppContext().getString(R.string.venue_added), false);
                    view.addVenueSuccess((String) msg.obj);
                } else if (msg.what == LOAD_DONE){
                    view.loadDone();
                }
            }
        };

        // The load starts from the constructor, so the view must already accept
        // showProgressIndicator when the presenter is created.
        doFullLoad();
    }

    /*--------------------------------
                DO FULL LOAD
    --------------------------------*/

    public void doFullLoad() {
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            DBHelper.getInstance().openDatabase();
            channel = DBHelper.getInstance().getChannel(channel_id);
            // The result is null when no row exists, and editCollection treats that as a new
            // collection.
            collection = DBHelper.getInstance().getCollection(collection_id);
            DBHelper.getInstance().closeDatabase();

            // Thread.interrupted() also clears the interrupt flag; the check drops the callback
            // when the task was cancelled or the pool shut down.
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) { return; }

            handler.obtainMessage(LOAD_DONE).sendToTarget();
        });

    }

    /*--------------------------------
                GETTERS
    --------------------------------*/

    public Channel getChannel() {
        return channel;
    }

    public Collection getCollection() {
        return collection;
    }

    /*--------------------------------
            ADD/EDIT COLLECTION
    --------------------------------*/

    public void editCollection(APICollection apiCollection, File imgFile) {
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            try {
                if (imgFile != null) {
                    // The upload must finish first because its id goes into the request payload;
                    // an upload failure raises ImageException and nothing is saved.
                    apiCollection.setPrimaryImageId( ImageTools.startUploadingImage(imgFile).getId() );

                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {  return; }

                }

                // Starting from linkPending lets a retry complete a link that failed after an
                // earlier create.
                boolean addCollection = linkPending;

                Response<Collection> response;
                if (getCollection() == null) {
                    response = APISingleton.getService().addCollection(apiCollection).execute();
                    // A newly created collection always needs linking to the channel.
                    addCollection = true;

                } else {
                    response = APISingleton.getService().editCollection(getCollection().getId(), apiCollection).execute();
                }

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {  return; }

                if (response.isSuccessful()) {

                    // The etag is stored under the id from the response, before the field is
                    // replaced.
                    Tools.saveCollectionEtag(response, response.body().getId());
                    collection = response.body();
                    // collection_id is updated so finishEditingCollection reads back the newly
                    // created row rather than the original id.
                    collection_id = collection.getId();

                    if (addCollection) {
                        linkPending = true;

                        JsonObject json = new JsonObject();
                        json.addProperty("collection_id", collection_id);

                        Response<ResponseBody> channelResponse = APISingleton.getService().addToChannel(channel_id, json).execute();

                        if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {  return; }

                        if (channelResponse.isSuccessful()) {
                            linkPending = false;
                            // An absent preference counts as 0, so the first link stores 1.
                            Tools.getSharedPreferences().edit().putInt("selectedChannelCollectionCount", (Tools.getSharedPreferences().getInt("selectedChannelCollectionCount", 0) + 1)).commit();
                            EventBus.getDefault().post(Tools.getUser());
                            // The channel id is set before finishEditingCollection writes the row,
                            // so the stored collection carries the link.
                            collection.setChannelId(channel_id);
                            finishEditingCollection();
                        } else { throw new APIException(channelResponse.errorBody()); }
                    } else {
                        finishEditingCollection();
                    }

                } else { throw new APIException(response.errorBody()); }

            } catch (APIException | ImageException e) {

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) { return; }
                // Code 0 carries the error text as msg.obj; code 1 below carries nothing.
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();

            } catch (IOException | InterruptedException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) { return;}
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });

    }

    /**
     * Runs on the pool thread inside editCollection's task. It writes the collection and reads it
     * back by collection_id, so both the event and the view see the stored version. The event is
     * posted before the cancellation check, so other subscribers still learn about a save whose
     * screen callback is skipped.
     */
    public void finishEditingCollection() throws InterruptedException{
        DBHelper.getInstance().openDatabase();
        DBHelper.getInstance().updateCollectionTable(collection);
        collection = DBHelper.getInstance().getCollection(collection_id);
        DBHelper.getInstance().closeDatabase();
        EditCollectionDone editCollectionDone = new EditCollectionDone(collection, true);
        EventBus.getDefault().post(editCollectionDone);

        if (Thread.interrupted() || threadPoolExecutor.isShutdown()) { return; }

        handler.sendMessage(handler.obtainMessage(EDIT_COLLECTION_SUCCESS));
    }

    /*--------------------------------
               ADD VENUE
    --------------------------------*/

    public void addVenue(APIVenue apiVenue) {
        view.showProgressIndicator();

        threadPoolExecutor.execute (() -> {
            try {

                Response<Venue> response = APISingleton.getService().addVenue(apiVenue).execute();

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) { return; }

                if (response.isSuccessful()) {

                    Venue venue = response.body();

                    // Only link the venue to the channel if it isn't there yet
                    boolean addVenue = true;
                    // Requires the channel loaded by doFullLoad. A matching id means the venue is
                    // already in the channel; any match is enough, and the loop just keeps
                    // scanning.
                    for (Venue currentVenue : channel.getVenues()) {
                        if (currentVenue.getId() == venue.getId()) { addVenue = false; }
                    }

                    if (addVenue) {
                        JsonObject json = new JsonObject();
                        json.addProperty("venue_id", venue.getId());

                        // response is reused for the link call, whose body is the venue as
                        // attached to the channel.
                        response = APISingleton.getService().addVenueToChannel(channel_id, json).execute();

                        if (Thread.interrupted() || threadPoolExecutor.isShutdown()) { return; }

                        if (response.isSuccessful()) {
                            channel.addVenue(response.body());

                            DBHelper.getInstance().openDatabase();
                            // The channel row is persisted and then broadcast, so other screens
                            // pick up the new venue.
                            DBHelper.getInstance().updateChannelTable(channel);
                            DBHelper.getInstance().closeDatabase();

                            EditChannelDone editChannelDone = new EditChannelDone(channel);
                            EventBus.getDefault().post(editChannelDone);

                            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) { return; }

                            handler.sendMessage(handler.obtainMessage(ADD_VENUE_SUCCESS, venue.getName()));

                        } else { throw new APIException(response.errorBody()); }

                    } else {
                        if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {  return; }

                        // A venue that is already linked still reports success with its name,
                        // without a second request.
                        handler.sendMessage(handler.obtainMessage(ADD_VENUE_SUCCESS, venue.getName()));

                    }

                } else { throw new APIException(response.errorBody()); }

            } catch (APIException e) {

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) { return; }
                // The errors map to the same codes as editCollection: 0 with the server's message,
                // 1 for network failures.
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();

            } catch (IOException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) { return;}
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }


}
